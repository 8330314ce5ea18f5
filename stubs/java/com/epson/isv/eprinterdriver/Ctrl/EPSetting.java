// Stand-in for the Epson printer driver's job settings (a device driver that cannot be had
// here): holds what the app sets for the next job.
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;

public class EPSetting {
    private static final EPSetting sInstance = new EPSetting();

    EpsPrinter selPrinter;
    PageAttribute pageAttri;
    int printDirection;
    int colorMode;
    int paperSource;
    boolean borderless;
    boolean duplexPrint;
    int totalPages = 1;
    String temporaryImageFilePath;

    public static EPSetting instance() {
        return sInstance;
    }

    public void setSelEpsPrinter(EpsPrinter printer) {
        selPrinter = printer;
    }

    public void setSelPageAttri(PageAttribute attri) {
        pageAttri = attri;
    }

    public void setPrintDirection(int direction) {
        printDirection = direction;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public void setPaperSource(int source) {
        paperSource = source;
    }

    public void setBorderless(boolean b) {
        borderless = b;
    }

    public void setDuplexPrint(boolean b) {
        duplexPrint = b;
    }

    public void setTotalPages(int pages) {
        totalPages = pages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTemporaryImageFilePath(String path) {
        temporaryImageFilePath = path;
    }
}
