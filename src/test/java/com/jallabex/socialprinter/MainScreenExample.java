/*
 * Renders the main screen for a chosen copied link into a PNG that can be looked at outside the
 * test run. The wait loop alternates between idling the main looper, which runs the work posted to
 * it, and short real sleeps. The sleeps give work on other threads time to post its results back
 * before the template is checked again. The screenshot is written whether or not the template
 * appeared, and the console line reports which case happened.
 */
package com.jallabex.socialprinter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README), not part of the test run: puts the text of the system property
 * example.clip on the clipboard, opens the main screen, runs its looper until the template shows
 * or 30 s pass, and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class MainScreenExample {
    @Test
    public void showMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without the property the clip is empty; MainScreenTest shows that an empty clip makes
        // the screen toast and close, so the template stays hidden.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", System.getProperty("example.clip", "")));

        ActivityController<SocialPrinterMainActivity> controller =
                Robolectric.buildActivity(SocialPrinterMainActivity.class).setup();
        // The decor view is read once after setup, and its measured size sets the size of the
        // bitmap.
        View root = controller.get().getWindow().getDecorView();
        View template = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            // Child 2 of flo_main_bg is the view whose visibility marks the template as shown, the
            // same index MainScreenTest waits on.
            template = ((android.view.ViewGroup) controller.get().findViewById(R.id.flo_main_bg)).getChildAt(2);
            if (template != null && template.getVisibility() == View.VISIBLE)
                break;
            Thread.sleep(100);
        }
        // ARGB_8888 keeps full colour and alpha; PNG at quality 100 is lossless, since PNG ignores
        // the quality value.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File out = new File("target/main-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Main screen (template " + (template != null && template.getVisibility() == View.VISIBLE
                ? "shown" : "not shown") + ") saved to " + out.getAbsolutePath());
    }
}
