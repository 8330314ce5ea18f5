// Stand-in for the Epson printer driver's page attributes (a device driver that cannot be had
// here): paper size, paper type and print quality codes.
package com.epson.isv.eprinterdriver.Ctrl;

public class PageAttribute {
    final int mediaSize;
    final int mediaType;
    final int printQuality;

    public PageAttribute(int mediaSize, int mediaType, int printQuality) {
        this.mediaSize = mediaSize;
        this.mediaType = mediaType;
        this.printQuality = printQuality;
    }
}
