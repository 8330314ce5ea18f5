/*
 * Tests the update check behind the settings screen's Version row. The JVM's HTTP proxy is pointed
 * at a local HttpServer, so the app's request for the update list reaches a route the test serves.
 * Each test serves a versions XML list (or stops the server), taps the row and waits for the popup
 * in flo_popup_bg. It then checks the popup's labels, whether Cancel is visible, the started
 * intent or the static SocialUpdateManager.mbUpdate flag. setUp resets that flag and sets the
 * proxy before building the activity, and tearDown stops the server and clears the proxy
 * properties.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonix.socialprinter.controls.SFTextValuePref;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The update server's host is reached through the HTTP proxy settings, which point at a server in
 * the test; the app is version 1.0.0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class UpdateCheckTest {
    private SocialPrinterSettingActivity settings;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The flag is static, so it outlives each test in the same JVM; resetting it lets the
        // assertFalse below see only this test's outcome.
        SocialUpdateManager.mbUpdate = false;
        server = server();
        // Java URL connections read these properties, so an http request for any host goes to the
        // local server, whose routes match on the path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        settings = Robolectric.buildActivity(SocialPrinterSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * HttpServer.createContext rejects a path that is already registered, so each test may serve
     * its list once.
     */
    private void serveList(String viewers) throws Exception {
        route(server, "/Patch/SocialPrinter/update_info.xml", "<?xml version=\"1.0\"?><versions>" + viewers + "</versions>");
    }

    /** Taps the version row and returns the popup's text and whether it offers Cancel. */
    private ViewGroup check() throws Exception {
        clickRow(settings.getListView(), SFTextValuePref.class, "Version");
        ViewGroup popupBg = (ViewGroup) settings.findViewById(R.id.flo_popup_bg);
        // The popup may only appear after the main looper and the app's other threads run; waitFor
        // polls for up to 20 seconds.
        waitFor("the version popup", () -> popupBg.getChildCount() > 0);
        return (ViewGroup) popupBg.getChildAt(0);
    }

    /**
     * Only direct children are searched. Line breaks become spaces so a wrapped message still
     * matches a one-line prefix. Gives null when no child matches.
     */
    private static TextView label(ViewGroup popup, String prefix) {
        for (int i = 0; i < popup.getChildCount(); i++) {
            View v = popup.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', ' ').startsWith(prefix))
                return (TextView) v;
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedAndOkOpensItsLink() throws Exception {
        // 1.0.1 is above the app's 1.0.0, so an update is offered; the port-1 URL is never
        // fetched, only compared as a string.
        serveList("<viewer ver=\"1.0.1\" url=\"http://127.0.0.1:1/new.apk\" filesize=\"10\">0</viewer>");
        ViewGroup popup = check();
        assertNotNull(label(popup, "A new version is out."));
        assertEquals(View.VISIBLE, label(popup, "Cancel").getVisibility());

        label(popup, "OK").performClick();
        // The intent may be started only after the looper runs, so this peeks until one exists;
        // getNextStartedActivity then consumes it.
        waitFor("the link", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/new.apk", view.getDataString());
    }

    @Test
    public void entryOfTheDefaultSeIsTheOneCompared() throws Exception {
        // The 9.0.0 entry, with text 7, would count as newer; a "newest" popup shows that only the
        // 1.0.0 entry, with text 0, was compared.
        serveList("<viewer ver=\"9.0.0\" url=\"http://127.0.0.1:1/other.apk\">7</viewer>"
                + "<viewer ver=\"1.0.0\" url=\"http://127.0.0.1:1/same.apk\">0</viewer>");
        ViewGroup popup = check();
        assertNotNull(label(popup, "This is the newest version."));
        assertEquals(View.INVISIBLE, label(popup, "Cancel").getVisibility());
    }

    @Test
    public void higherBuildOfALowerVersionIsNotNewer() throws Exception {
        // version parts compare as numbers: 1.9 is below 1.10
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.10.0";
        // Parts compare as numbers: against 1.10.0, the 9 in 1.9.9 is below 10, so it is not
        // newer, although as strings "1.9.9" sorts after "1.10.0".
        serveList("<viewer ver=\"1.9.9\" url=\"http://127.0.0.1:1/old.apk\">0</viewer>");
        assertNotNull(label(check(), "This is the newest version."));
        assertFalse(SocialUpdateManager.mbUpdate);
    }

    @Test
    public void serverDownSaysThisIsTheNewest() throws Exception {
        // With the server stopped, the proxy port refuses connections, and the popup still reports
        // the newest version rather than an error.
        server.stop(0);
        assertNotNull(label(check(), "This is the newest version."));
    }
}
