// Stand-in for the Epson printer driver's print callbacks (a device driver that cannot be had
// here), with the calls the app implements.
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsStatus;

public interface IPrintListener {
    void onPrintBegin();

    /** Returns the path of the page's image. */
    String onPageBegin(int pageNum);

    /** Returns false to stop the job. */
    boolean onPageFinished(int finishedNum);

    void onPrintFinished(int factor);

    void onPrintPause(int curNum, int pauseFactor, EpsStatus pauseStatus);

    void onPrintResume();

    void onPrintAutoContinue();

    void onCleaningTime(int seconds);
}
