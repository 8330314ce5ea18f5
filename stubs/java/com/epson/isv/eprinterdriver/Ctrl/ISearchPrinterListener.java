// Stand-in for the Epson printer driver's search callbacks (a device driver that cannot be had
// here).
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;

public interface ISearchPrinterListener {
    void onFindPrinter(EpsPrinter epPrinter);

    void onSearchBegin();

    void onSearchFinished(int factor);
}
