/*
 * Drives the four-digit password screen by tapping its digit buttons. It follows the path from the
 * main screen's settings button through the password to the settings screen and back, and checks
 * the wrong-code error panel, deleting a digit, and closing by tapping outside. Dots are read by
 * the resource id of their background: set_password_s for an entered digit and set_password_n for
 * an empty one. Starting with an empty clipboard makes the main screen usable only for its
 * settings button here. The code 1234 opens settings in these tests.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class PasswordTest {
    /**
     * Index i holds the button for digit i, which type() relies on with c - '0'.
     */
    private static final int[] KEYS = {R.id.bt_password_00, R.id.bt_password_01, R.id.bt_password_02,
            R.id.bt_password_03, R.id.bt_password_04, R.id.bt_password_05, R.id.bt_password_06,
            R.id.bt_password_07, R.id.bt_password_08, R.id.bt_password_09};

    /**
     * Package-visible, as SettingsTest reuses open and type to check a changed password.
     */
    static SocialPrinterPasswordActivity open(Intent intent) {
        return Robolectric.buildActivity(SocialPrinterPasswordActivity.class, intent).setup().get();
    }

    static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray())
            tap(screen.findViewById(KEYS[c - '0']));
    }

    /**
     * Gives the drawable resource a dot was created from, which changes as digits are entered or
     * removed.
     */
    private static int dot(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsButtonAsksThePasswordThenOpensTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", ""));
        SocialPrinterMainActivity main = Robolectric.buildActivity(SocialPrinterMainActivity.class).setup().get();
        // The settings button is the first child of child 0 of flo_main_bg.
        tap(((ViewGroup) MainScreenTest.child(main, 0)).getChildAt(0));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SocialPrinterPasswordActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request code is the main screen's ACT_FOR_SETTING, which the screen matches when the
        // result returns.
        assertEquals(main.ACT_FOR_SETTING, asked.requestCode);

        // The password screen is opened with the exact intent the main screen sent.
        SocialPrinterPasswordActivity password = open(asked.intent);
        type(password, "1234");
        ShadowActivity.IntentForResult settings = shadowOf(password).getNextStartedActivityForResult();
        assertEquals(SocialPrinterSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // it waits, cleared, under the settings and hands their exit on to the main screen
        assertFalse(password.isFinishing());
        assertEquals(R.drawable.set_password_n, dot(password, R.id.iv_password_04));
        // A settings result carrying AllFinish true makes the password screen finish with
        // RESULT_OK and pass the same flag on.
        shadowOf(password).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("AllFinish", true));
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertTrue(shadowOf(password).getResultIntent().getBooleanExtra("AllFinish", false));
    }

    @Test
    public void wrongCodeShowsTheErrorUntilTapped() {
        SocialPrinterPasswordActivity password = open(new Intent());
        // A wrong fourth digit starts nothing and swaps the keypad panel for the error panel.
        type(password, "1235");
        assertNull(shadowOf(password).getNextStartedActivity());
        assertEquals(View.VISIBLE, password.findViewById(R.id.lo_password_error_bg).getVisibility());
        assertEquals(View.GONE, password.findViewById(R.id.lo_password_bg).getVisibility());

        // Tapping the error panel brings the keypad back with the first dot empty.
        password.findViewById(R.id.lo_password_error_bg).performClick();
        assertEquals(View.GONE, password.findViewById(R.id.lo_password_error_bg).getVisibility());
        assertEquals(View.VISIBLE, password.findViewById(R.id.lo_password_bg).getVisibility());
        assertEquals(R.drawable.set_password_n, dot(password, R.id.iv_password_01));
    }

    @Test
    public void deleteRemovesTheLastDigit() {
        SocialPrinterPasswordActivity password = open(new Intent());
        type(password, "12");
        // "12" minus its last digit leaves "1", so only dot 1 is filled, and "234" then completes
        // "1234", which opens settings.
        tap(password.findViewById(R.id.bt_password_back));
        assertEquals(R.drawable.set_password_s, dot(password, R.id.iv_password_01));
        assertEquals(R.drawable.set_password_n, dot(password, R.id.iv_password_02));
        type(password, "234");
        assertEquals(SocialPrinterSettingActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOutsideThePanelCloses() {
        SocialPrinterPasswordActivity password = open(new Intent());
        // The area left of the panel closes the screen without any code.
        password.findViewById(R.id.lo_finish_left_bg).performClick();
        assertTrue(password.isFinishing());
    }
}
