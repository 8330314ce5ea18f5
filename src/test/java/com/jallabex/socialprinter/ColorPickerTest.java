/*
 * Drives the colour picker under Robolectric, started with opaque black as its selected colour,
 * and checks that a palette cell or a typed hex code changes the colour the picker returns. Each
 * test ends in save(), which presses the save button and reads the colour back from the result
 * intent. The check therefore covers both the shown hex text and the value handed back to the
 * caller.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class ColorPickerTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets a freshly set-up picker
     * that starts from 0xff000000.
     */
    private final ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class,
            new Intent().putExtra("SelectedColor", 0xff000000)).setup().get();

    private EditText hex() {
        return (EditText) picker.findViewById(R.id.txt_color_cur_hex);
    }

    /**
     * Saving must finish the screen with RESULT_OK; the returned int is the "SelectedColor" extra,
     * or 0 when the result carries none.
     */
    private int save() {
        picker.findViewById(R.id.btn_color_save).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getIntExtra("SelectedColor", 0);
    }

    @Test
    public void paletteCellIsPickedAndSaved() {
        assertEquals("000000", hex().getText().toString());
        ViewGroup palette = (ViewGroup) picker.findViewById(R.id.flo_color_select_bg);
        assertEquals(20, palette.getChildCount());
        // The palette has 20 children; the first colour cell sits three levels down, under the
        // first child of the first child.
        tap(((ViewGroup) ((ViewGroup) palette.getChildAt(0)).getChildAt(0)).getChildAt(0));
        assertEquals("e12436", hex().getText().toString());
        assertEquals(0xffe12436, save());
    }

    @Test
    public void typedHexChangesTheColourOnlyWhenValid() {
        // A full six-digit code is applied first, then a three-digit partial code that must raise
        // no dialog and leave 12ab34 in place.
        hex().setText("12ab34");
        hex().setText("12a");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Non-hex text shows an alert only after the main looper runs, and the colour saved
        // afterwards is still the last valid one, 12ab34 with alpha ff.
        hex().setText("zzzzzz");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0xff12ab34, save());
    }
}
