// Stand-in for the Epson printer driver's status record (a device driver that cannot be had
// here): whether the stand-in is printing.
package com.epson.isv.eprinterdriver.Common;

public class EpsStatus {
    private final boolean mbBusy;

    public EpsStatus(boolean busy) {
        mbBusy = busy;
    }

    public boolean isJobContinue() {
        return mbBusy;
    }

    @Override
    public String toString() {
        return "EpsStatus[" + (mbBusy ? "printing" : "idle") + "]";
    }
}
