/*
 * Reads the clipboard text as a post page URL and downloads that page on a background thread. From
 * it, plain string searches pull the picture URL, the owner's profile picture and username,
 * hashtags and a timestamp, and the images are saved to the cache directory. The results fill an
 * on-screen PrintTemplate preview that has a print button. Tapping print renders a second,
 * offscreen PrintTemplate sized for the chosen paper to a cache JPEG, then starts the driver's
 * print on a new thread. The driver calls back through IPrintListener: it asks for that JPEG path
 * per page and reports a result, which moves mnPrintStatus between idle, printing and done.
 */
package com.jallabex.socialprinter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Common.EpsStatus;
import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.IPrintListener;
import com.epson.isv.eprinterdriver.Ctrl.ISearchPrinterListener;
import com.epson.isv.eprinterdriver.Ctrl.PageAttribute;
import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registered with sington.epManager as the print listener each time onPrintThread runs, so the
 * driver reports job progress to this instance.
 */
public class SocialPrinterMainActivity extends Activity implements IPrintListener {
    /**
     * Shared state: the print manager, the found printer and the saved settings; this activity
     * puts itself in mMainView for as long as it exists.
     */
    private SocialPrinterSingleton sington;

    /**
     * onActivityResult does not look at the request code, so any returning activity triggers the
     * same logo refresh.
     */
    final public int ACT_FOR_RESULT_IMAGE = 1;
    final public int ACT_FOR_RESULT_SEARCH = 2;
    final public int ACT_FOR_SETTING = 3;

    /**
     * Screen size in pixels, read once in onCreate; initLayout scales every position and size by
     * mnWidth / 1536, vertical ones included.
     */
    private int mnWidth;
    private int mnHeight;
    /**
     * Holds one of the PRNT_STATUS_* values; it is written only by initLayout and
     * updatePrintButtoneImage, and it gates what a tap on the print button does.
     */
    private int mnPrintStatus = 0;
    final public int PRNT_STATUS_IDLE = 0;
    final public int PRNT_STATUS_PRINTING = 1;
    final public int PRNT_STATUS_PRINT_DONE = 2;

    /**
     * mPrintTemplate is the preview shown on screen; mPrintTemplateTmp is a full-resolution copy
     * that is never attached to a window and is measured, laid out and drawn by hand in
     * captureTemlateToJpg.
     */
    private PrintTemplate mPrintTemplate = null;
    private PrintTemplate mPrintTemplateTmp = null;
    private FrameLayout mfloPrintButton = null;
    /**
     * Tracks the alpha the print button is animating towards, toggling between 1.0 and 0.25 while
     * printing, because the blink loop reads it to decide the next step.
     */
    private float mfBtnAlpha = 1.0f;

    /**
     * Created while the activity is constructed on the main thread, so everything posted through
     * it, toasts and view changes from worker threads included, runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private EpsonPrinterSearchListener mEpsonPrinterSearchListener = null;
    /**
     * True only while a search for the saved printer is running; onFindPrinter ignores results
     * once it is false.
     */
    private boolean mbSelectingPrinter = false;
    private StatusCheckRunnable mStatusCheckRunnable = null;

    /**
     * Written by the scraping thread and then read on the main thread, both by the posted runnable
     * that fills the preview and later by buildTemplateLayout for the printed copy.
     */
    private String mInstaImgPath;
    private String mUserImgPath;
    private String mUsername;
    private ArrayList<String> marHashTag;
    private long mlTimeStamp;

    /**
     * Clipboard text captured when the layout was last built; onResume compares the current
     * clipboard against it to decide whether to rebuild.
     */
    private String mClipBoardText;
    /**
     * The rendered page: captureTemlateToJpg writes this file and onPageBegin hands the same path
     * to the driver.
     */
    private String mTmpltImgPath;

    static {
        // Loads the named native library when the class is loaded, before any instance is created.
        System.loadLibrary("jpeg-8c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sington = SocialPrinterSingleton.getInstance();
        // Registers this instance before loadSettingValue runs, and the registration is cleared
        // again in onDestroy.
        sington.mMainView = this;
        sington.loadSettingValue();

        setContentView(R.layout.activity_social_printer_main);
        // The screen stays on while this activity is visible, so it does not sleep during a print
        // job.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mnWidth = outMetrics.widthPixels;
        mnHeight = outMetrics.heightPixels;

        mTmpltImgPath = getCacheDir().getAbsolutePath() + "/tmeplate.jpg";
        // Order matters: the print manager must exist in the singleton before selectSavedPrinter
        // starts a search and before the status poll calls getStatus.
        initPrintManager();
        selectSavedPrinter();
        startStatusCheckRunnable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate, mClipBoardText is still empty, so the first resume always builds the
        // layout. On later resumes, for example back from settings, the layout is rebuilt and
        // scraped again only if the clipboard has changed.
        if (!YouFrameUtils.isEmpty(mClipBoardText)) {
            if (checkClipboardChanged()) {
                initLayout();
            }
        } else
            initLayout();
    }

    @Override
    protected void onDestroy() {
    	// Tears down in this order: recycle the views, release the driver library, unregister from
    	// the singleton, then stop the once-a-second status poll so it does not fire after
    	// destroy.
    	YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        sington.epManager.releaseEscprLib();
        sington.mMainView = null;

        if (mHandler != null && mStatusCheckRunnable != null) {
            mHandler.removeCallbacks(mStatusCheckRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the logo on the preview, whatever request or result code came back, since the
        // settings screen may have changed it.
        if (mPrintTemplate != null)
            mPrintTemplate.updateLogoImage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPrintManager() {
        // Fixed native library directory and file name given to the driver; any exception from
        // initEscprLib is caught and ignored, so onCreate carries on regardless.
        String libpath = "/data/data/com.jallabex.socialprinter/lib";
        String libname = "libeprinterdriver.so";
        sington.epManager = EPrintManager.instance();
        try {
            sington.epManager.initEscprLib(getApplicationContext(), libpath, libname);
        } catch (Exception e) {
            e.toString();
        }
    }

    private void showSettingActivity() {
        Intent intent = new Intent(this, SocialPrinterPasswordActivity.class);
        // Opens the password-protected settings screen with ACT_FOR_SETTING; the result arrives in
        // onActivityResult.
        startActivityForResult(intent, ACT_FOR_SETTING);
    }

    /**
     * Runs onPrintThread on a new thread instead of the main thread.
     */
    private void starPrintThread() {
        Thread printThread = new Thread(new Runnable() {
            public void run() {
                onPrintThread();
            }
        });
        printThread.start();
    }

    /**
     * Copies the saved paper size, type, quality and colour mode into the shared EPSetting, fixes
     * the other options to one borderless, single-sided page, and only then registers the listener
     * and calls startPrint.
     */
    private void onPrintThread() {
        DebugLog.elog("onPrintThread() 111");

        EPSetting setting = EPSetting.instance();
        int nPprintsize = sington.getPaperSize();
        int nPrintType = sington.getPaperType();
        int nPrintQuality = sington.getPrintQuality();
        int nColorMode = sington.getColorMode();

        DebugLog.elog("onPrintThread() 222");
        PageAttribute epPageAttri = new PageAttribute(nPprintsize, nPrintType, nPrintQuality);
        setting.setSelPageAttri(epPageAttri);
        setting.setPrintDirection(0);
        setting.setColorMode(nColorMode);
        setting.setPaperSource(128);
        setting.setBorderless(true);
        setting.setDuplexPrint(false);
        // Exactly one page; onPageFinished compares against this count.
        setting.setTotalPages(1);
        // A separate scratch file, not the rendered page at mTmpltImgPath.
        setting.setTemporaryImageFilePath(getCacheDir().getAbsolutePath() + "/temp.jpg");

        DebugLog.elog("onPrintThread() 333");
        // Added anew on every print, right before startPrint.
        sington.epManager.addPrintListener(this);
        sington.epManager.startPrint();
        DebugLog.elog("onPrintThread() 999");
    }

    @Override
    public void onPrintBegin() {
        // Only logs and requests a garbage collection before the job's image work.
        Log.e("IPrintListener", "onPrintBegin");
        System.gc();
    }

    @Override
    public String onPageBegin(int pageNum) {
        // Every page number gets the same JPEG, the one captureTemlateToJpg wrote just before the
        // print thread started.
        Log.e("IPrintListener", "onPageBegin : " + pageNum);
        System.gc();
        return mTmpltImgPath;
    }

    @Override
    public boolean onPageFinished(int finishedNum) {
        Log.e("IPrintListener", "onPageFinished : " + finishedNum);
        // With total pages set to 1, finishedNum 1 returns true and 2 or more returns false.
        int ntotalPageNum = EPSetting.instance().getTotalPages();
        if (finishedNum > ntotalPageNum)
            return false;
        return true;
    }

    @Override
    public void onPrintFinished(final int factor) {
        System.gc();
        // msgid only picks the text for the log line; an unrecognised factor logs the printer
        // error text.
        int msgid = 0;
        // print result codes: success, printer error, user cancel, stop button
        switch (factor) {
            case 131073:
                msgid = R.string.print_status_msg_pntret_success;
                break;
            case 131074:
                msgid = R.string.print_status_msg_pntret_printererror;
                break;
            case 131075:
                msgid = R.string.print_status_msg_pntret_usercancel;
                break;
            case 131076:
                msgid = R.string.print_status_msg_pntret_stopbutton;
                break;
            default:
                msgid = R.string.print_status_msg_pntret_printererror;
                break;
        }
        Log.e("IPrintListener", "onPrintFinished : " + factor + " " + getText(msgid));

        // Success, user cancel and stop button all show the done state, where the next tap
        // rebuilds the layout. Every other code, including unknown ones, shows an error toast and
        // returns to idle so print can be tapped again. The driver calls this on its print thread,
        // so the button is updated on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                switch (factor) {
                    case 131073:
                    case 131075:
                    case 131076:
                        updatePrintButtoneImage(PRNT_STATUS_PRINT_DONE);
                        break;
                    default:
                        updatePrintButtoneImage(PRNT_STATUS_IDLE);
                        toastProgress("Printer Error Occurred. Please try again after checking Printer.");
                        break;
                }
            }
        });
    }

    @Override
    public void onPrintPause(int curNum, int pauseFactor, EpsStatus pauseStatus) {
        // Pause, resume, auto-continue and cleaning-time events are only logged; the button state
        // is left unchanged.
        Log.e("IPrintListener",
                "onPrintPause : " + curNum + " pauseFactor : " + pauseFactor + " isJobContinue : " + pauseStatus.isJobContinue());
    }

    @Override
    public void onPrintResume() {
        Log.e("IPrintListener", "onPrintResume");
    }

    @Override
    public void onPrintAutoContinue() {
        Log.e("IPrintListener", "onPrintResume");
    }

    @Override
    public void onCleaningTime(int seconds) {
        Log.e("IPrintListener", "onCleaningTimeInformation = " + seconds + " seconds");
    }

    /**
     * Rebuilds the whole screen inside flo_main_bg: the settings button, bottom logo, hidden
     * preview and hidden print button. It then starts a new clipboard scrape. It does nothing if
     * that container is missing, and all sizes come from a 1536-wide reference layout.
     */
    private void initLayout() {
        FrameLayout floMain = (FrameLayout) findViewById(R.id.flo_main_bg);
        if (floMain != null) {
            YouFrameUtils.recursiveRecycle(floMain);
        mnPrintStatus = PRNT_STATUS_IDLE;
        // Example on a 1536x2048 screen, where the scale is 1: margins are 54 and 51, and the
        // settings button is 135x135 at the top right.
        int nMgnX = Math.round(54 * mnWidth / 1536f);
        int nMgnY = Math.round(51 * mnWidth / 1536f);
        int nW = Math.round(135 * mnWidth / 1536f);
        int nH = nW;

        //setting button
        FrameLayout.LayoutParams floPrms = new FrameLayout.LayoutParams(nW, nH, Gravity.TOP | Gravity.RIGHT);
        floPrms.rightMargin = nMgnX;
        floPrms.topMargin = nMgnY;
        FrameLayout fLayout = new FrameLayout(SocialPrinterMainActivity.this);
        floMain.addView(fLayout, floPrms);

        // Height left for the preview after the settings button row and an 80-unit gap; on
        // 1536x2048 that is 2048 - 51 - 135 - 80 = 1782.
        int nTemplateH = mnHeight - nMgnY - nH - Math.round(80 * mnWidth / 1536f);

        final Button btnSettings = new Button(SocialPrinterMainActivity.this);
        fLayout.addView(btnSettings);
        btnSettings.setBackgroundResource(R.drawable.icon_setting_n);
        // Swaps the pressed and normal icons, opening settings on release, and returns false so
        // the Button's own touch handling still runs.
        btnSettings.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                    btnSettings.setBackgroundResource(R.drawable.icon_setting_s);
                else if (action == MotionEvent.ACTION_UP) {
                    btnSettings.setBackgroundResource(R.drawable.icon_setting_n);
                    showSettingActivity();
                }
                return false;
            }
        });

        //bottom logo!
        final int nBtmImgW = 550;
        final int nBtmImgH = 107;
        nW = Math.round(590 * mnWidth / 1536f);
        nH = Math.round(nW * nBtmImgH / (float) nBtmImgW);
        nMgnX = Math.round(53 * mnWidth / 1536f);
        nMgnY = Math.round(51 * mnWidth / 1536f);

        // Removes an 88-unit gap, the logo height and its bottom margin: 1782 - 88 - 115 - 51 =
        // 1528 for the 1536x2048 example.
        nTemplateH = nTemplateH - Math.round(88 * mnWidth / 1536f) - nH - nMgnY;

        floPrms = new FrameLayout.LayoutParams(nW, nH, Gravity.BOTTOM | Gravity.RIGHT);
        floPrms.rightMargin = nMgnX;
        floPrms.bottomMargin = nMgnY;
        fLayout = new FrameLayout(SocialPrinterMainActivity.this);
        floMain.addView(fLayout, floPrms);
        fLayout.setBackgroundResource(R.drawable.bottom_logo);

        //tamplate!
            final int nTmpltOrgW = 1080;
            final int nTmpltOrgH = 1542;

        nH = nTemplateH;
        // The preview fills the remaining height at the template's 1080:1542 aspect ratio: 1080 *
        // 1528 / 1542 = 1070.19, so 1070 wide, centred with leftMargin (1536 - 1070) / 2 = 233,
        // and topMargin 51 + 51 + 154 = 256.
        nW = Math.round(nTmpltOrgW * nH / (float) nTmpltOrgH);
            floPrms = new FrameLayout.LayoutParams(nW, nH, Gravity.LEFT | Gravity.TOP);
            floPrms.leftMargin = (mnWidth - nW) / 2;
        floPrms.topMargin = nMgnY + nMgnY + Math.round(154 * mnWidth / 1536f);
            mPrintTemplate = new PrintTemplate(SocialPrinterMainActivity.this, nW, nH);
            floMain.addView(mPrintTemplate, floPrms);
        // Stays hidden until the scraping thread has data and its posted runnable makes the
        // preview and print button visible.
        mPrintTemplate.setVisibility(View.INVISIBLE);

            final int nBtnOrgW = 362;
            final int nBtnOrgH = 362;
            // Scales the 362x362 button by the same factors the template was scaled from
            // 1080x1542; in the example this gives 359x359.
            nW = Math.round(nBtnOrgW * nW / (float) nTmpltOrgW);
            nH = Math.round(nBtnOrgH * nH / (float) nTmpltOrgH);

        // print button is placed relative to the template's layout params
        FrameLayout.LayoutParams floPrmsPrint = new FrameLayout.LayoutParams(nW, nH, Gravity.LEFT | Gravity.TOP);
        // Puts the button at (359, 584) in the template's 1080x1542 space, scaled and offset by
        // the template's margins: 233 + 356 = 589 and 256 + 579 = 835 in the example.
        floPrmsPrint.leftMargin = floPrms.leftMargin + Math.round(359*(float)floPrms.width/nTmpltOrgW);
        floPrmsPrint.topMargin = floPrms.topMargin + Math.round(584*(float)floPrms.height/nTmpltOrgH);
        mfloPrintButton = new FrameLayout(SocialPrinterMainActivity.this);
            floMain.addView(mfloPrintButton, floPrmsPrint);
        mnPrintStatus = PRNT_STATUS_IDLE;
        mfloPrintButton.setBackgroundResource(R.drawable.icon_print_idle);
        mfloPrintButton.setVisibility(View.INVISIBLE);
        // Being clickable makes the FrameLayout consume ACTION_DOWN itself; because the listener
        // returns false, without this the view would never receive the ACTION_UP it acts on.
        mfloPrintButton.setClickable(true);

        mfloPrintButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only a release acts. When idle, it checks for a found printer, then whether the
                // driver is busy, then starts rendering; when done, it rebuilds the screen. While
                // printing, taps are ignored.
                if (action == MotionEvent.ACTION_UP) {
                    if (mnPrintStatus == PRNT_STATUS_IDLE) {

                        if (sington.epPrinter == null) {
                            Toast.makeText(getApplicationContext(),
                                    "Please Select Print in Settings",
                                    Toast.LENGTH_SHORT).show();
                        } else if (sington.epManager.isPrintBusy()) {
                            toastProgress("Printer is Busy. Please try again later.");
                        } else {
                            // Setting the printing state first keeps a second tap from starting
                            // another render while this one is pending.
                            updatePrintButtoneImage(PRNT_STATUS_PRINTING);

                            buildTemplateLayout();
                        }
                    } else if (mnPrintStatus == PRNT_STATUS_PRINT_DONE) {
                        initLayout();
                    }
                }
                return false;
            }
        });
        // Each rebuild, including the one after a finished print, reads the clipboard again and
        // re-scrapes the page.
        startCheckInstsagramPic();
    }
    }

    /**
     * Does nothing if the button does not exist yet or the state is unchanged, so calling it twice
     * with PRNT_STATUS_PRINTING starts only one blink loop. It touches views, so callers run it on
     * the main thread.
     */
    private void updatePrintButtoneImage(int n) {
        if (mfloPrintButton != null) {
            if (mnPrintStatus != n) {
                mnPrintStatus = n;
                if (n == PRNT_STATUS_IDLE) {
                    mfloPrintButton.setBackgroundResource(R.drawable.icon_print_idle);
                    mfloPrintButton.animate().alpha(1.f).setDuration(0).setListener(null);
                    mfBtnAlpha = 1.0f;
                } else if (n == PRNT_STATUS_PRINTING) {
                    mfloPrintButton.setBackgroundResource(R.drawable.icon_printing);

                    // Blink loop: at alpha 1 it re-posts after 500 ms and fades to 0.25 over 500
                    // ms; at 0.25 it re-posts after 1000 ms and fades back to 1. Once the state
                    // leaves printing, the next run restores full alpha and stops re-posting.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mnPrintStatus != PRNT_STATUS_PRINTING) {
                                mfloPrintButton.animate().alpha(1.f).setDuration(0).setListener(null);
                                mfBtnAlpha = 1.0f;
                            } else {
                                mHandler.postDelayed(this, mfBtnAlpha == 1.0f ? 500 : 1000);
                                mfloPrintButton.animate().alpha((mfBtnAlpha == 1.0f) ? 0.25f : 1.0f).setDuration(500).
                                        setListener(null);
                                mfBtnAlpha = (mfBtnAlpha == 1.0f) ? 0.25f : 1.0f;
                            }
                        }
                    }, 500);

                } else if (n == PRNT_STATUS_PRINT_DONE) {
                    mfloPrintButton.setBackgroundResource(R.drawable.icon_print_done);
                    mfloPrintButton.animate().alpha(1.f).setDuration(0).setListener(null);
                    mfBtnAlpha = 1.0f;
                }
            }
        }
    }

    private void startCheckInstsagramPic() {
        // The clipboard is read here on the main thread; the worker only uses this saved copy.
        mClipBoardText = getClipBoardText();
        Thread initThread = new Thread(new Runnable() {
            public void run() {
                onCheckInstagramPictureThread();
            }
        });
        initThread.start();
    }

    /**
     * Any exception thrown while scraping, such as a parse running off the end of the page, ends
     * in the generic failure toast and closes the activity.
     */
    private void onCheckInstagramPictureThread() {
        try {
            __onCheckInstagramPictureThread();
        } catch (Exception e) {
            DebugLog.elog("onCheckInstagramPictureThread() " + e.toString());
            toastAndClsoe("Failed to make Instagram Template. Please try again after copying URL in Instagram.", 0);
        }
    }

    /**
     * Each failure path calls toastAndClsoe, which blocks for seconds and then finishes the
     * activity; that is acceptable only because this runs on the worker thread.
     */
    private void __onCheckInstagramPictureThread() {
        YouFrameUtils.sleep(500);
        String strClipBoardText = mClipBoardText;

        if (YouFrameUtils.isEmpty(strClipBoardText)) {
            toastAndClsoe("Please run Social Printer again after copying URL in Instagram.", 1000);
            return;
        }

        toastProgress("Parsing Instgram Data...");


        // The clipboard text is used directly as the URL; text that is not a URL makes
        // downloadWebData return null, so the page-parse failure is shown.
        final String strPageData = downloadWebData(strClipBoardText);
        if (YouFrameUtils.isEmpty(strPageData)) {
            toastAndClsoe("Failed to parse Instagram Page. Please try again after copying URL in Instagram.", 1000);
            return;
        }

        String strImgUrl = parsePictureUrl(strPageData);
        if (YouFrameUtils.isEmpty(strImgUrl)) {
            toastAndClsoe("Failed to parse Instagram Page. Please try again after copying URL in Instagram.", 0);
            return;
        }

        String strImgSuffix = YouFrameUtils.getFileExtFromPath(strImgUrl);
        if (YouFrameUtils.isEmpty(strImgUrl)) {
            toastAndClsoe("Failed to parse Instagram Page. Please try again after copying URL in Instagram.", 0);
            return;
        }

        // The cached picture keeps the extension taken from the picture URL.
        mInstaImgPath = getCacheDir().getAbsolutePath() + "/instagram." + strImgSuffix;
        // Any "640x640" in the picture URL is replaced by "1080x1080" before downloading; a URL
        // without it is fetched unchanged.
        if (!downlaodCloudFile(strImgUrl.replace("640x640", "1080x1080"), mInstaImgPath)) {
            toastAndClsoe("Failed to download Instagram Image. Please try again after copying URL in Instagram.", 0);
            return;
        }

        // falls back to the picture URL when no owner info is found
        String strUserImgUrl = strImgUrl;
        // Chain: the owner id from a meta tag, then the "owner" JSON block with that id, then its
        // profile picture URL and username. If any step finds nothing, mUsername keeps whatever
        // value it already had.
        String strUserId = parseUserIdUrl(strPageData);
        if (!YouFrameUtils.isEmpty(strUserId)) {
            String strOwnerInfo = parseOwnerInfo(strPageData, strUserId);
            if (!YouFrameUtils.isEmpty(strOwnerInfo)) {
                strUserImgUrl = getGsonTagStringValue(strOwnerInfo, "profile_pic_url");
                mUsername = getGsonTagStringValue(strOwnerInfo, "username");
            }
        }

        String strSuffix = YouFrameUtils.getFileExtFromPath(strUserImgUrl);
        // When the user image URL has no extension, no download happens and mUserImgPath keeps its
        // earlier value.
        if (!YouFrameUtils.isEmpty(strSuffix)) {
            mUserImgPath = getCacheDir().getAbsolutePath() + "/user." + strSuffix;
            downlaodCloudFile(strUserImgUrl, mUserImgPath);
        }


        marHashTag = parseHashTag(strPageData);
        // With no hashtag tags on the page, the list gets the username as its only entry, which
        // may be null.
        if (marHashTag.size() == 0)
            marHashTag.add(mUsername);

        String strTimeStamp = getGsonTagNormalValue(strPageData, "taken_at_timestamp");
        if (!YouFrameUtils.isEmpty(strTimeStamp))
            mlTimeStamp = (YouFrameUtils.getSafeLong(strTimeStamp)) * 1000L;
        else
            mlTimeStamp = 0;

        // The scraped fields are handed to the preview on the main thread, and the print button
        // only becomes visible together with it.
        mHandler.post(new Runnable() {
            public void run() {
                mPrintTemplate.setVisibility(View.VISIBLE);
                mPrintTemplate.initView(mInstaImgPath, mUserImgPath, mUsername, marHashTag, mlTimeStamp);

                mfloPrintButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the printed copy at a fixed 1080-pixel width. Template height and padding depend on
     * the saved paper size, and any size other than the three listed keeps the defaults, which
     * equal case 15. For example, case 15 gives 1134x1634 overall, case 28 gives 1110x1729 and
     * case 10 gives 1126x1707.
     */
    private void buildTemplateLayout() {
        final int nTemplateW = 1080;
        int nTemplateH = 1542;
        int paddingLeft = 30;
        int paddingTop = 32;
        int paddingRight = 24;
        int paddingBottom = 60;

        int nSize = sington.getPaperSize();
        switch (nSize) {
            case 15:
                nTemplateH = 1542;
                paddingLeft = 30;
                paddingTop = 32;
                paddingRight = 24;
                paddingBottom = 60;
                break;
            case 28:
                nTemplateH = 1514;
                paddingLeft = 20;
                paddingTop = 100;
                paddingRight = 10;
                paddingBottom = 115;
                break;
            case 10:
                nTemplateH = 1610;
                paddingLeft = 32;
                paddingTop = 34;
                paddingRight = 14;
                paddingBottom = 63;
                break;
        }


        FrameLayout.LayoutParams floPrms = new FrameLayout.LayoutParams(nTemplateW + paddingLeft + paddingRight, nTemplateH + paddingTop + paddingBottom, Gravity.TOP | Gravity.LEFT);
        mPrintTemplateTmp = new PrintTemplate(this, nTemplateW, nTemplateH);
        mPrintTemplateTmp.setLayoutParams(floPrms);
        mPrintTemplateTmp.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mPrintTemplateTmp.initView(mInstaImgPath, mUserImgPath, mUsername, marHashTag, mlTimeStamp);

        // Capture is posted 300 ms later on the main thread rather than run inside the touch
        // event.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureTemlateToJpg();
            }
        }, 300);
    }

    /**
     * Repeats the size table from buildTemplateLayout, so the two must change together or the
     * bitmap will not match the view's layout params and padding.
     */
    private void captureTemlateToJpg() {
        final int nTemplateW = 1080;
        int nTemplateH = 1542;
        int paddingLeft = 30;
        int paddingTop = 32;
        int paddingRight = 24;
        int paddingBottom = 60;

        int nSize = sington.getPaperSize();
        switch (nSize) {
            case 15:
                nTemplateH = 1542;
                paddingLeft = 30;
                paddingTop = 32;
                paddingRight = 24;
                paddingBottom = 60;
                break;
            case 28:
                nTemplateH = 1514;
                paddingLeft = 20;
                paddingTop = 100;
                paddingRight = 10;
                paddingBottom = 115;
                break;
            case 10:
                nTemplateH = 1610;
                paddingLeft = 32;
                paddingTop = 34;
                paddingRight = 14;
                paddingBottom = 63;
                break;
        }

        int nW = nTemplateW + paddingLeft + paddingRight;
        int nH = nTemplateH + paddingTop + paddingBottom;

        Bitmap bmp = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas c = new Canvas(bmp);
            // The offscreen view has no parent to measure it, so it is measured exactly and laid
            // out at the origin before being drawn into the bitmap.
            mPrintTemplateTmp.measure(View.MeasureSpec.makeMeasureSpec(nW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(nH, View.MeasureSpec.EXACTLY));
            mPrintTemplateTmp.layout(0, 0, nW, nH);
            mPrintTemplateTmp.draw(c);
            try {
                // Any earlier render is deleted first, then the page is written as a quality-100
                // JPEG at the path onPageBegin returns.
                if(YouFrameUtils.FileExists(mTmpltImgPath)){
                    YouFrameUtils.removeFile(mTmpltImgPath);
                }
                File f = new File(mTmpltImgPath);
                f.createNewFile();
                OutputStream stream = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
            } catch (IOException e) {
                DebugLog.elog("captureTemlateToJpg()" + e.toString());
            }

            // The print thread starts even if writing the JPEG threw an IOException, which is only
            // logged.
            starPrintThread();
        }
    }

    private void selectSavedPrinter() {
        // Searches only when a printer name was saved; without one, sington.epPrinter stays null
        // and the print button asks the user to choose a printer in settings.
        String printer = sington.getSeletedPrinter();
        if (!YouFrameUtils.isEmpty(printer)) {
            mbSelectingPrinter = true;
            mEpsonPrinterSearchListener = new EpsonPrinterSearchListener();
            sington.epManager.addSearchListener(mEpsonPrinterSearchListener);
            sington.epManager.findPrinter(30);
        }
    }

    /**
     * Meant for the worker thread: it optionally waits lTime ms, posts a long toast, waits 5 s so
     * the toast is seen, then finishes the activity.
     */
    private void toastAndClsoe(final String msg, long lTime) {
        if (lTime > 0)
            YouFrameUtils.sleep(lTime);

        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        YouFrameUtils.sleep(5000);
        finish();
    }

    /**
     * Can be called from any thread because the toast itself is shown by the main-thread handler.
     */
    private void toastProgress(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * True only when text was recorded and the current clipboard differs from it. An empty or
     * non-text clipboard reads as null, which also counts as changed; with nothing recorded it
     * returns false.
     */
    private boolean checkClipboardChanged() {
        String strPasteData = getClipBoardText();
        if (!YouFrameUtils.isEmpty(mClipBoardText) && !mClipBoardText.equals(strPasteData)) {
            return true;
        }
        return false;
    }

	/**
	 * Returns the first item's text only for a plain-text clip; anything else returns null, and so
	 * does an exception such as an item with no text.
	 */
	private String getClipBoardText() {
        String strPasteData = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    strPasteData = item.getText().toString();
                }
            }
        } catch (Exception e) {
            DebugLog.elog("getClipBoardText()" + e.toString());
            strPasteData = null;
        }
        return strPasteData;
    }

    /**
     * Downloads the page with a plain URL stream; any exception, bad URL or network error
     * included, is logged and turned into null.
     */
    private String downloadWebData(String p_strUrl) {
        String strResponseWeb = null;
        InputStream is = null;
        try {
            URL _url = new URL(p_strUrl);
            is = _url.openStream();
            strResponseWeb = streamToString(is);
        } catch (Exception e) {
            DebugLog.elog(e.toString());
            strResponseWeb = null;
        }
        return strResponseWeb;
    }

    /**
     * Lines are appended with no separator, so every page parser below searches one long string; a
     * null stream gives "".
     */
    private String streamToString(final InputStream is) throws IOException {
        String str = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                is.close();
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Finds the first og:image meta tag, then the next content=" after it, and returns the text up
     * to the closing quote; for content="abc.jpg" it returns abc.jpg. It returns null if any
     * marker is missing.
     */
    private String parsePictureUrl(String strPageData) {

        if (YouFrameUtils.isEmpty(strPageData))
            return null;

        final String strKeyValue = "<meta property=\"og:image\"";
        final String strKeyValue1 = "content=\"";
        final String strKeyValue2 = "\"";

        int idx1 = strPageData.indexOf(strKeyValue);
        if (idx1 != -1) {
            idx1 += strKeyValue.length();
            idx1 = strPageData.indexOf(strKeyValue1, idx1);
            if (idx1 != -1) {

                int idx2 = strPageData.indexOf(strKeyValue2, idx1 + strKeyValue1.length());
                if (idx2 != -1) {
                    return strPageData.substring(idx1 + strKeyValue1.length(), idx2);
                }
            }
        }
        return null;
    }


    /**
     * Same search as parsePictureUrl, but for the owner user id meta tag.
     */
    private String parseUserIdUrl(String strPageData) {

        if (YouFrameUtils.isEmpty(strPageData))
            return null;

        final String strKeyValue = "<meta property=\"instapp:owner_user_id\"";
        final String strKeyValue1 = "content=\"";
        final String strKeyValue2 = "\"";

        int idx1 = strPageData.indexOf(strKeyValue);
        if (idx1 != -1) {
            idx1 += strKeyValue.length();
            idx1 = strPageData.indexOf(strKeyValue1, idx1);
            if (idx1 != -1) {

                int idx2 = strPageData.indexOf(strKeyValue2, idx1 + strKeyValue1.length());
                if (idx2 != -1) {
                    return strPageData.substring(idx1 + strKeyValue1.length(), idx2);
                }
            }
        }
        return null;
    }

    /**
     * Checks each "owner": block in turn, taking the text between the next { and the first } after
     * it, so a nested object cuts the block short. It returns the first block whose quoted "id"
     * equals strUserId; for "owner":{"id":"42","username":"u"} and id 42 it returns
     * "id":"42","username":"u".
     */
    private String parseOwnerInfo(String strPageData, String strUserId) {
        if (YouFrameUtils.isEmpty(strPageData) || YouFrameUtils.isEmpty(strUserId))
            return null;

        final String strKeyValue = "\"owner\":";
        int idx1 = 0;
        int idxStart;
        int idxEnd;
        while (true) {
            idx1 = strPageData.indexOf(strKeyValue, idx1);
            if (idx1 == -1) return null;

            idxStart = strPageData.indexOf("{", idx1 + strKeyValue.length());
            if (idxStart == -1) return null;

            idxEnd = strPageData.indexOf("}", idxStart + 1);
            if (idxEnd == -1) return null;

            String strPageData1 = strPageData.substring(idxStart + 1, idxEnd);
            String strId = getGsonTagStringValue(strPageData1, "id");
            if (strUserId.equals(strId))
                return strPageData1;

            // continue searching after this owner block
            idx1 = idxEnd;
        }
    }


    /**
     * Collects the content of every hashtags meta tag, each whole value as one entry prefixed with
     * "#". It returns an empty list, never null, when there are none.
     */
    private ArrayList<String> parseHashTag(String strPageData) {
        ArrayList<String> arHashTag = new ArrayList<String>();
        if (YouFrameUtils.isEmpty(strPageData))
            return arHashTag;

        final String strKeyValue = "<meta property=\"instapp:hashtags\"";
        final String strKeyValue1 = "content=\"";
        final String strKeyValue2 = "\"";

        int idx1 = 0;
        while (true) {
            idx1 = strPageData.indexOf(strKeyValue, idx1);
            if (idx1 == -1) break;

            // idx1 always ends past the previous match, so each search moves forward and the loop
            // ends.
            idx1 += strKeyValue.length();
            idx1 = strPageData.indexOf(strKeyValue1, idx1);
            if (idx1 == -1) break;


            int idx2 = strPageData.indexOf(strKeyValue2, idx1 + strKeyValue1.length());
            if (idx2 == -1) break;

            arHashTag.add("#" + strPageData.substring(idx1 + strKeyValue1.length(), idx2));
        }
        return arHashTag;
    }

    /**
     * Takes the first "tag" anywhere in response, then the next colon, and returns the text
     * between the next two quotes; "username":"abc" gives abc. An unquoted value yields the wrong
     * text, and escaped quotes are not handled.
     */
    private String getGsonTagStringValue(final String response, String tag) {
        String tagValue = null;
        if (YouFrameUtils.isEmpty(response))
            return null;
        if (YouFrameUtils.isEmpty(tag))
            return null;

        final String strKeyValue = "\"" + tag + "\"";
        int idx1 = response.indexOf(strKeyValue);
        if (idx1 != -1) {
            idx1 = response.indexOf(":", idx1 + strKeyValue.length());
            if (idx1 != -1) {
                int idxb1 = response.indexOf("\"", idx1 + 1);
                if (idxb1 != -1) {
                    int idxb2 = response.indexOf("\"", idxb1 + 1);
                    if (idxb2 != -1) {
                        tagValue = response.substring(idxb1 + 1, idxb2);
                    }
                }
            }
        }
        return tagValue;
    }

    /**
     * For unquoted values: returns the trimmed text after the colon up to the nearer of the next
     * comma or closing brace, so "taken_at_timestamp": 120} gives "120".
     */
    private String getGsonTagNormalValue(final String response, String tag) {
        String tagValue = null;
        if (YouFrameUtils.isEmpty(response))
            return null;
        if (YouFrameUtils.isEmpty(tag))
            return null;

        final String strKeyValue = "\"" + tag + "\"";
        int idx1 = response.indexOf(strKeyValue);
        if (idx1 != -1) {
            idx1 = response.indexOf(":", idx1 + strKeyValue.length());
            if (idx1 != -1) {
                int idxb1 = response.indexOf(",", idx1 + 1);
                int idxb2 = response.indexOf("}", idx1 + 1);
                if (idxb2 != -1 && idxb1 > idxb2)
                    idxb1 = idxb2;
                // If no comma follows the colon, idxb1 stays -1 and substring throws, which the
                // caller's catch in onCheckInstagramPictureThread turns into the failure toast.
                tagValue = response.substring(idx1 + 1, idxb1).trim();
            }
        }
        return tagValue;
    }

    /**
     * This removes a strLocPath left from an earlier run, then makes up to three attempts into
     * strLocPath + ".tmp". After a successful attempt, a non-empty temp file is renamed to
     * strLocPath, and if the rename fails, the destination is deleted. The temp file is removed in
     * every case, and the result is whether strLocPath exists afterwards.
     */
    private boolean downlaodCloudFile(String strCldUrl, String strLocPath) {
        boolean bSucceed = false;
        String strTmpName = strLocPath + ".tmp";
        if (YouFrameUtils.FileExists(strLocPath)) {
            YouFrameUtils.removeFile(strLocPath);
        }

        int t = 0;
        // t++ < 3 lets t be 0, 1 and 2, so there are at most three attempts, ending at the first
        // success.
        while (!bSucceed && t++ < 3) {
            bSucceed = YouFrameUtils.downloadFile(strCldUrl, strTmpName);
        }

        File oldFile = new File(strTmpName);
        // An empty download is not moved into place; since strLocPath was deleted above, the
        // method then returns false.
        if (bSucceed && oldFile.length() > 0) {
            File newFile = new File(strLocPath);
            if (!oldFile.renameTo(newFile)) {
                // rename failed: remove the existing destination file
                if (YouFrameUtils.FileExists(strLocPath)) {
                    YouFrameUtils.removeFile(strLocPath);
                }
            }
        }
        if (YouFrameUtils.FileExists(strTmpName)) {
            YouFrameUtils.removeFile(strTmpName);
        }

        return YouFrameUtils.FileExists(strLocPath);
    }

    /**
     * Runs on the main handler, polls the driver, then re-posts itself one second later; removing
     * any pending copy first keeps exactly one in the queue. onDestroy stops the loop.
     */
    private class StatusCheckRunnable implements Runnable {
        public void run() {
            onStatusCheckRunnable();
            if (mHandler != null && mStatusCheckRunnable != null) {
                mHandler.removeCallbacks(mStatusCheckRunnable);
                mHandler.postDelayed(mStatusCheckRunnable, 1000);
            }
        }
    }

    private void onStatusCheckRunnable() {
        try {
            // The status is only logged; any exception, for example from a driver that failed to
            // initialise, is caught and ignored.
            EpsStatus epsStatus = sington.epManager.getStatus();
            DebugLog.elog(epsStatus.toString());
        } catch (Exception e) {
            e.toString();
        }
    }

    private void startStatusCheckRunnable() {
        // Creates the handler and runnable only if missing, and clears any pending post, so
        // calling it again does not start a second poll.
        if (mHandler == null)
            mHandler = new Handler();
        if (mStatusCheckRunnable == null)
            mStatusCheckRunnable = new StatusCheckRunnable();

        mHandler.removeCallbacks(mStatusCheckRunnable);
        mHandler.postDelayed(mStatusCheckRunnable, 1000);
    }

    /**
     * Matches printers by model name joined with MAC address, ignoring case, against the saved
     * name. The first match is stored in the singleton and EPSetting, and the search is cancelled.
     */
    private class EpsonPrinterSearchListener implements ISearchPrinterListener {

        @Override
        public void onFindPrinter(EpsPrinter epPrinter) {
            if (mbSelectingPrinter && epPrinter != null && !YouFrameUtils.isEmpty(sington.mSeletedPrinter)) {
                String strName = epPrinter.getModelName() + epPrinter.getMacAddress();
                if (sington.mSeletedPrinter.equalsIgnoreCase(strName)) {
                    DebugLog.elog("Printer Found " + strName);
                    sington.epPrinter = epPrinter;
                    EPSetting.instance().setSelEpsPrinter(sington.epPrinter);
                    mbSelectingPrinter = false;
                    sington.epManager.cancelFindPrinter();
                }
            }
        }

        @Override
        public void onSearchBegin() {
            if (!mbSelectingPrinter) {
            }
        }

        @Override
        public void onSearchFinished(int factor) {
            // If the search ends without a match, the flag is cleared and epPrinter stays null, so
            // a print tap shows the select-printer toast.
            if (mbSelectingPrinter) {
                mbSelectingPrinter = false;
                sington.epManager.cancelFindPrinter();
            }
        }
    }
}
