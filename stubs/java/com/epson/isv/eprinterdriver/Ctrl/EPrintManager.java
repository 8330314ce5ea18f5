// Stand-in for the Epson printer driver (a device driver that cannot be had here). Its search
// reports the printers named in the system property stub.printers ("model/mac" entries split by
// ';'), on a thread of its own. Its print calls the print listener as a driver would and copies
// each page image into the folder named by stub.printed.dir (default: socialprinter-printed under
// java.io.tmpdir), where maintenance commands are recorded too, one line each in maintenance.txt.
package com.epson.isv.eprinterdriver.Ctrl;

import android.content.Context;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Common.EpsStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EPrintManager {
    private static final int PRINT_SUCCESS = 131073;
    private static final int PRINT_PRINTER_ERROR = 131074;
    private static final int PRINT_USER_CANCEL = 131075;

    private static final EPrintManager sInstance = new EPrintManager();
    private static int sJobCount = 0;

    private volatile ISearchPrinterListener mSearchListener;
    private volatile IPrintListener mPrintListener;
    private volatile boolean mbSearchCancelled;
    private volatile boolean mbBusy;

    public static EPrintManager instance() {
        return sInstance;
    }

    private static File outputFolder() {
        File dir = new File(System.getProperty("stub.printed.dir",
                new File(System.getProperty("java.io.tmpdir"), "socialprinter-printed").getPath()));
        dir.mkdirs();
        return dir;
    }

    public int initEscprLib(Context context, String libPath, String libName) {
        return 0;
    }

    public void releaseEscprLib() {
    }

    /** The listener replaces the one before it. */
    public void addSearchListener(ISearchPrinterListener listener) {
        mSearchListener = listener;
    }

    /** The listener replaces the one before it. */
    public void addPrintListener(IPrintListener listener) {
        mPrintListener = listener;
    }

    public void findPrinter(int timeoutSec) {
        final ISearchPrinterListener listener = mSearchListener;
        mbSearchCancelled = false;
        new Thread(new Runnable() {
            public void run() {
                listener.onSearchBegin();
                for (String entry : System.getProperty("stub.printers", "").split(";")) {
                    int slash = entry.indexOf('/');
                    if (mbSearchCancelled || slash <= 0)
                        continue;
                    listener.onFindPrinter(new EpsPrinter(entry.substring(0, slash), entry.substring(slash + 1)));
                }
                listener.onSearchFinished(0);
            }
        }).start();
    }

    public void cancelFindPrinter() {
        mbSearchCancelled = true;
    }

    public boolean isPrintBusy() {
        return mbBusy;
    }

    public EpsStatus getStatus() {
        return new EpsStatus(mbBusy);
    }

    /** Runs the job on the calling thread. */
    public void startPrint() {
        IPrintListener listener = mPrintListener;
        EPSetting setting = EPSetting.instance();
        mbBusy = true;
        int job = ++sJobCount;
        int result = PRINT_SUCCESS;
        listener.onPrintBegin();
        if (setting.selPrinter == null || setting.pageAttri == null) {
            result = PRINT_PRINTER_ERROR;
        } else {
            for (int page = 1; page <= setting.totalPages; page++) {
                String path = listener.onPageBegin(page);
                try {
                    Files.copy(new File(path).toPath(), new File(outputFolder(), "job" + job + "-page" + page + ".jpg").toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    result = PRINT_PRINTER_ERROR;
                    break;
                }
                if (!listener.onPageFinished(page)) {
                    result = PRINT_USER_CANCEL;
                    break;
                }
            }
        }
        mbBusy = false;
        listener.onPrintFinished(result);
    }

    public void nozzleCheck() {
        record("nozzle check");
    }

    public void headCleaning() {
        record("head cleaning");
    }

    public void paperFeed() {
        record("paper feed");
    }

    private void record(String command) {
        try (FileWriter w = new FileWriter(new File(outputFolder(), "maintenance.txt"), true)) {
            w.write(command + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
