// Stand-in for the Epson printer driver's printer record (a device driver that cannot be had
// here): a found printer's model name and MAC address.
package com.epson.isv.eprinterdriver.Common;

public class EpsPrinter {
    private final String mModelName;
    private final String mMacAddress;

    public EpsPrinter(String modelName, String macAddress) {
        mModelName = modelName;
        mMacAddress = macAddress;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
