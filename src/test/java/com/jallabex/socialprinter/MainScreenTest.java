/*
 * Runs the main screen end to end under Robolectric. Each test puts a link on the clipboard and
 * starts the activity, which reads a post page from a local HttpServer and shows the template
 * (child 2 of flo_main_bg) and the print button (child 3). Printing goes through a stub driver:
 * its printers come from the stub.printers property, and its pages are written to the folder named
 * by stub.printed.dir. The tests also cover the boot receiver, the failure toasts and the handling
 * of print results. The server field and the system properties are shared setup, which setUp and
 * tearDown put in place and remove around each test.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class MainScreenTest {
    /**
     * Read with bytes() and served as /photo.jpg, so the page's og:image can point back at the
     * same server.
     */
    private static final String PHOTO = "stubs/web/p/sample/photo.jpg";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before any activity starts, so each test's printed pages land in its own temporary
        // folder.
        System.setProperty("stub.printed.dir", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
        // stub.printers is cleared so one test's printer list does not reach the next, while
        // stub.printed.dir is set again in every setUp.
        System.clearProperty("stub.printers");
    }

    /**
     * The og:image meta appears only when a url is given; a null url gives a page without a
     * picture, which the parse-failure test relies on. The hashtags markup is inserted into the
     * head as it is.
     */
    static String page(String ogImage, String hashtags) {
        return "<html><head>" + (ogImage == null ? "" : "<meta property=\"og:image\" content=\"" + ogImage + "\" />")
                + "<meta property=\"instapp:owner_user_id\" content=\"42\" />" + hashtags + "</head><body><script>"
                + "{\"taken_at_timestamp\": 1500000000, \"owner\":{\"id\":\"42\",\"username\":\"kiosk_user\"}}"
                + "</script></body></html>";
    }

    private SocialPrinterMainActivity startWithClip(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        return Robolectric.buildActivity(SocialPrinterMainActivity.class).setup().get();
    }

    static View child(SocialPrinterMainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.flo_main_bg)).getChildAt(i);
    }

    static int backgroundRes(View v) {
        // Button states are read as the resource id the background drawable was created from, such
        // as icon_printing or icon_print_done.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Serves a post page whose og:image is the given path of the same server. */
    private String servePost(String imagePath, String hashtags) throws Exception {
        // Kept in the field so tearDown stops the server even when an assertion fails.
        server = server();
        route(server, "/photo.jpg", bytes(PHOTO));
        route(server, "/p/1/", page(imagePath == null ? null : url(server, imagePath), hashtags));
        return url(server, "/p/1/");
    }

    @Test
    public void copiedLinkIsPrintedOnTheSavedPrinter() throws Exception {
        String link = servePost("/photo.jpg", "<meta property=\"instapp:hashtags\" content=\"cat\" />");
        // The saved printer, its MAC and paper size 28 are committed before the activity starts,
        // so they are in place when it reads them.
        context.getSharedPreferences("socialprinter", 0).edit().putString("SavedPrinter", "EP-1")
                .putString("SavedPrinterMac", "0011").putInt("PaperSize", 28).commit();
        // Two printers are offered and the one matching the saved name and MAC is the second, so
        // picking the first found would fail the EP-1 check below.
        System.setProperty("stub.printers", "EP-9/0099;EP-1/0011");

        SocialPrinterMainActivity main = startWithClip(link);
        View button = child(main, 3);
        // The button alone is not enough; the printer must also have been found before the tap.
        waitFor("the template", () -> button.getVisibility() == View.VISIBLE
                && SocialPrinterSingleton.getInstance().epPrinter != null);
        assertEquals("EP-1", SocialPrinterSingleton.getInstance().epPrinter.getModelName());

        tap(button);
        // The printing icon is set at once on the tap, while the done icon only arrives when the
        // stub driver finishes.
        assertEquals(R.drawable.icon_printing, backgroundRes(button));
        waitFor("the print to finish", () -> backgroundRes(button) == R.drawable.icon_print_done);

        // The stub writes files named jobN-pageM.jpg, and lastJob picks the highest N so an
        // earlier job in the folder is not read.
        Bitmap printed = BitmapFactory.decodeFile(new File(tmp.getRoot(), "job" + lastJob() + "-page1.jpg").getPath());
        // paper size 28 (5x7) is laid out at 1080 + 20 + 10 by 1514 + 100 + 115
        assertEquals(1110, printed.getWidth());
        assertEquals(1729, printed.getHeight());
    }

    private int lastJob() {
        // The regex keeps only the job number: "job3-page1.jpg" gives 3, and the maximum over all
        // files is returned, or 0 when the folder is empty.
        int job = 0;
        for (String name : tmp.getRoot().list())
            job = Math.max(job, Integer.parseInt(name.replaceAll("job(\\d+)-.*", "$1")));
        return job;
    }

    @Test
    public void bootCompletedStartsTheMainScreen() {
        // The receiver is called directly with the boot intent; starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK, which the started intent must carry.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SocialPrinterMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void assertToastAndClose(SocialPrinterMainActivity main, String toast) throws Exception {
        // The toast comes first and the screen then closes on its own, with the template never
        // made visible.
        waitFor("the toast", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the screen to close", main::isFinishing);
        assertEquals(View.INVISIBLE, child(main, 2).getVisibility());
    }

    @Test
    public void emptyClipboardToastsAndCloses() throws Exception {
        // An empty clip gives the screen no link to load.
        assertToastAndClose(startWithClip(""), "Please run Social Printer again after copying URL in Instagram.");
    }

    @Test
    public void pageWithoutOgImageToastsTheParseFailure() throws Exception {
        // The page loads but has no og:image meta, which is reported as a failed parse.
        assertToastAndClose(startWithClip(servePost(null, "")),
                "Failed to parse Instagram Page. Please try again after copying URL in Instagram.");
    }

    @Test
    public void pictureThatCannotBeDownloadedToastsTheDownloadFailure() throws Exception {
        // og:image points at a path the server has no route for, which is reported as a failed
        // download.
        assertToastAndClose(startWithClip(servePost("/missing.jpg", "")),
                "Failed to download Instagram Image. Please try again after copying URL in Instagram.");
    }

    @Test
    public void postWithoutHashtagsShowsTheUsernameAsItsTag() throws Exception {
        // The page has no hashtag meta.
        SocialPrinterMainActivity main = startWithClip(servePost("/photo.jpg", ""));
        waitFor("the template", () -> child(main, 2).getVisibility() == View.VISIBLE);
        // logo, photo, user picture and its cover, name, time and date, then one tag ribbon
        assertEquals(8, ((ViewGroup) child(main, 2)).getChildCount());
    }

    /** Hands the result in from a thread of its own, as the driver does, and returns what that thread threw. */
    private static Throwable finishOnDriverThread(SocialPrinterMainActivity main, int factor) throws Exception {
        // A one-element array carries the throwable out of the handler lambda; join waits for the
        // thread to end, so the value is set before it is read.
        Throwable[] thrown = new Throwable[1];
        Thread driver = new Thread(() -> main.onPrintFinished(factor));
        driver.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        driver.start();
        driver.join();
        return thrown[0];
    }

    /** A tap on print; the job then stays open, so the button blinks until a result is handed in. */
    private static void startBlinking(View button) throws Exception {
        tap(button);
        // The printing icon must be in place at once, and a frame must then lower the alpha below
        // 1 before a result is handed in.
        assertEquals(R.drawable.icon_printing, backgroundRes(button));
        waitFor("the button to fade", () -> button.getAlpha() < 1f);
    }

    @Test
    public void printResultsShowDoneOrAnErrorToast() throws Exception {
        SocialPrinterMainActivity main = startWithClip(servePost("/photo.jpg", ""));
        View button = child(main, 3);
        waitFor("the template", () -> button.getVisibility() == View.VISIBLE);
        // onPageFinished returns true for page 1 and false for page 2.
        assertTrue(main.onPageFinished(1));
        assertFalse(main.onPageFinished(2));
        // frames run only as the clock moves, so a fade is seen half done
        ShadowChoreographer.setPaused(true);
        // A printer and a manager whose startPrint does nothing are placed in the singleton, so
        // the job stays open and only the results handed in below end it.
        SocialPrinterSingleton.getInstance().epPrinter = new EpsPrinter("EP-1", "0011");
        SocialPrinterSingleton.getInstance().epManager = new EPrintManager() {
            @Override
            public void startPrint() {
            }
        };

        startBlinking(button);
        // The call must not throw on a non-main thread; with 131074 the screen shows the printer
        // error toast, returns the idle icon and restores full alpha.
        assertNull(finishOnDriverThread(main, 131074));
        waitFor("the error toast", () -> "Printer Error Occurred. Please try again after checking Printer."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_print_idle, backgroundRes(button));
        assertEquals(1f, button.getAlpha(), 0f);

        startBlinking(button);
        // With 131076 the same path ends on the done icon, with the alpha again reset to 1.
        assertNull(finishOnDriverThread(main, 131076));
        waitFor("the done button", () -> backgroundRes(button) == R.drawable.icon_print_done);
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void printWithoutASelectedPrinterAsksForOne() throws Exception {
        SocialPrinterMainActivity main = startWithClip(servePost("/photo.jpg", ""));
        View button = child(main, 3);
        waitFor("the template", () -> button.getVisibility() == View.VISIBLE);
        // No printer was saved or offered, so the tap only toasts and the button stays idle.
        tap(button);
        assertEquals("Please Select Print in Settings", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_print_idle, backgroundRes(button));
    }
}
