/*
 * Tests the settings list activity, which is rebuilt for each test. Rows are found by their
 * preference class and title through the TestSupport helpers; find returns -1 when no row matches.
 * Each test clicks a row, answers any popup, dialog or result, and reads the outcome back from the
 * "socialprinter" shared preferences, from SocialPrinterSingleton and from the row views. Stub
 * printers come from the stub.printers property. Printed and maintenance output go to the
 * temporary folder named by stub.printed.dir, which is set before the activity is built.
 */
package com.jallabex.socialprinter;

import static com.jallabex.socialprinter.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravonix.socialprinter.controls.IDSelectAdapter;
import com.bravonix.socialprinter.controls.SFCategoryPref;
import com.bravonix.socialprinter.controls.SFColorPref;
import com.bravonix.socialprinter.controls.SFImgSelectPref;
import com.bravonix.socialprinter.controls.SFSelectPref;
import com.bravonix.socialprinter.controls.SFSlidePref;
import com.bravonix.socialprinter.controls.SFTextValuePref;
import com.bravonix.socialprinter.controls.SearchQueryAdapter;
import com.jallabex.socialprinter.data.IDSelectData;
import com.epson.isv.eprinterdriver.Common.EpsPrinter;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1536dp-h2048dp-mdpi")
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SocialPrinterSettingActivity settings;
    private SocialPrinterSingleton sington;
    private Context context;

    @Before
    public void setUp() {
        // Set before the activity is built, so any stub driver output it triggers lands in this
        // test's folder.
        System.setProperty("stub.printed.dir", tmp.getRoot().getPath());
        context = RuntimeEnvironment.getApplication();
        settings = Robolectric.buildActivity(SocialPrinterSettingActivity.class).setup().get();
        sington = SocialPrinterSingleton.getInstance();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.printers");
    }

    private ListView list() {
        return settings.getListView();
    }

    /**
     * Returns -1 when no row of that class has that title, which the tests use to check that a row
     * is absent.
     */
    private int find(Class<?> kind, String title) {
        return findRow(list(), kind, title);
    }

    private View row(int position) {
        return rowView(list(), position);
    }

    private void click(Class<?> kind, String title) {
        clickRow(list(), kind, title);
    }

    /**
     * Gives null for a key that was never stored.
     */
    private String prefString(String key) {
        return context.getSharedPreferences("socialprinter", 0).getString(key, null);
    }

    /**
     * Gives -1 for a key that was never stored.
     */
    private int prefInt(String key) {
        return context.getSharedPreferences("socialprinter", 0).getInt(key, -1);
    }

    @Test
    public void printerSearchListsThePrintersAndSelectsOne() throws Exception {
        // Each entry is a name and a MAC separated by "/".
        System.setProperty("stub.printers", "EP-A/01;EP-B/02");
        click(SFCategoryPref.class, "Printer");
        // The search finishes asynchronously, so the test waits until both rows are present
        // instead of checking once.
        waitFor("both printers", () -> find(SFSelectPref.class, "EP-B") >= 0 && find(SFSelectPref.class, "EP-A") >= 0);

        // Choosing EP-B stores its name and MAC, sets the singleton printer, checks only that row
        // and shows the name as the Printer row's value.
        click(SFSelectPref.class, "EP-B");
        assertEquals("EP-B", prefString("SavedPrinter"));
        assertEquals("02", prefString("SavedPrinterMac"));
        assertEquals("EP-B", sington.epPrinter.getModelName());
        int position = find(SFSelectPref.class, "EP-B");
        assertTrue(((SFSelectPref) list().getAdapter().getItem(position)).getCheckedEx());
        assertFalse(((SFSelectPref) list().getAdapter().getItem(find(SFSelectPref.class, "EP-A"))).getCheckedEx());
        assertEquals("EP-B", ((TextView) row(find(SFCategoryPref.class, "Printer")).findViewById(R.id.pref_value))
                .getText().toString());
    }

    @Test
    public void printerSearchThatFindsNoneSaysSo() throws Exception {
        // With stub.printers unset, the search ends with the not-found toast and adds no printer
        // rows.
        click(SFCategoryPref.class, "Printer");
        waitFor("the not-found toast", () -> "No printer was found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, find(SFSelectPref.class, "EP-A"));
    }

    @Test
    public void paperSizeOpensItsChoicesAndStoresTheDriverCode() {
        // The size choices stay hidden until their category is opened, and a second click on the
        // category hides them again.
        assertEquals(-1, find(SFSelectPref.class, "5 x 7 (2L)"));
        click(SFCategoryPref.class, "Paper Size");
        click(SFSelectPref.class, "5 x 7 (2L)");
        // "5 x 7 (2L)" is stored as 28, the same value MainScreenTest saves before printing.
        assertEquals(28, sington.getPaperSize());
        assertEquals(28, prefInt("PaperSize"));
        assertEquals("5 x 7 (2L)", ((TextView) row(find(SFCategoryPref.class, "Paper Size"))
                .findViewById(R.id.pref_value)).getText().toString());

        click(SFCategoryPref.class, "Paper Size");
        assertEquals(-1, find(SFSelectPref.class, "5 x 7 (2L)"));
    }

    @Test
    public void choiceRowsStoreTheSearchTypeAndPeriod() {
        // The position and row view are taken before the click, so the same view object can be
        // checked afterwards.
        int hashtag = find(SFSelectPref.class, "Hashtag");
        View shown = row(hashtag);
        click(SFSelectPref.class, "Hashtag");
        // Hashtag is stored as 2, the search type that DataHelpersTest shows matching by tag.
        assertEquals(2, prefInt("SearchType"));
        // the list binds the new check into the row view it already shows
        assertSame(shown, list().getAdapter().getView(hashtag, shown, list()));
        assertEquals(R.drawable.ic_radio_sel, shadowOf(shown.findViewById(R.id.pref_check).getBackground()).getCreatedFromResId());
        // The index setter and getter must round-trip the value through the singleton.
        sington.setSearchTypeIdx(3);
        assertEquals(3, sington.getSearchTypeIdx());
        // Choosing Today sets display priority 0 and checks that row.
        click(SFSelectPref.class, "Today");
        assertEquals(0, sington.getDisplayPriority());
        assertTrue(((SFSelectPref) list().getAdapter().getItem(find(SFSelectPref.class, "Today"))).getCheckedEx());
    }

    @Test
    public void logoIsPickedIntoAppStorageAndReset() throws Exception {
        View logoRow = row(find(SFImgSelectPref.class, "Logo Image"));
        // The control with id 0x7fff0001 starts a GET_CONTENT pick for a result.
        logoRow.findViewById(0x7fff0001).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picked = tmp.newFile("logo.jpg");
        Files.write(picked.toPath(), bytes("stubs/web/p/sample/user.jpg"));
        // The picked file is copied: the stored path lies under the app's files directory, holds
        // the same bytes and is saved as LogoPath.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = sington.getLogoPath();
        assertTrue(path.startsWith(settings.getFilesDir().getPath()));
        assertArrayEquals(bytes(picked.getPath()), bytes(path));
        assertEquals(path, prefString("LogoPath"));

        // The control with id 0x7fff0002 resets the logo path to "".
        row(find(SFImgSelectPref.class, "Logo Image")).findViewById(0x7fff0002).performClick();
        assertEquals("", sington.getLogoPath());
    }

    @Test
    public void colourRowOpensThePickerAndStoresItsColour() {
        click(SFColorPref.class, "Background Color");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ColorPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened with the current background colour, 0 here, as its SelectedColor
        // extra.
        assertEquals(0, pick.intent.getIntExtra("SelectedColor", -1));

        // The returned colour goes to the singleton and is shown as the swatch's ColorDrawable.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SelectedColor", 0xff336699));
        assertEquals(0xff336699, sington.getTmpltBgColor());
        View swatch = row(find(SFColorPref.class, "Background Color")).findViewById(R.id.pref_imgvalue);
        assertEquals(0xff336699, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void fontSampleKeepsItsHighlightWhenItsRowIsRebuilt() {
        int position = find(SFColorPref.class, "Font Color");
        ((SFColorPref) list().getAdapter().getItem(position)).applyFontBgSpanColor(0xffffffff, 0xff00ff00, null, false);
        CharSequence sample = ((TextView) row(position).findViewById(R.id.color_dur_frmlay_text_clr_value)).getText();
        assertTrue(sample instanceof Spanned);
        BackgroundColorSpan[] spans = ((Spanned) sample).getSpans(0, sample.length(), BackgroundColorSpan.class);
        assertEquals(0xff00ff00, spans[0].getBackgroundColor());
    }

    @Test
    public void fontRowListsTheStoredFontsAndKeepsTheChoice() throws Exception {
        // Fonts are listed from Socialprinter/Fonts under the storage path, and one copied ttf
        // makes the dialog list one entry.
        File fonts = new File(sington.getStoragePath() + "/Socialprinter/Fonts");
        fonts.mkdirs();
        Files.copy(new File("src/main/assets/fonts/Maplestory_Light.ttf").toPath(), new File(fonts, "Maple.ttf").toPath());

        click(SFTextValuePref.class, "Font");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView fontList = (ListView) dialog.findViewById(R.id.list);
        assertEquals(1, fontList.getAdapter().getCount());
        fontList.performItemClick(null, 0, 0);
        // The stored value keeps the file name with ".ttf", while the row shows the name without
        // it.
        assertEquals("Maple.ttf", prefString("TmpltFontType"));
        assertEquals("Maple", ((TextView) row(find(SFTextValuePref.class, "Font")).findViewById(R.id.pref_txtvalue))
                .getText().toString());
    }

    /** Types into the popup over the list and taps its OK. */
    private void answerPopup(String text) {
        // Every EditText in the popup receives the text, then the first TextView reading "OK" is
        // clicked; a Button counts, as it is a TextView.
        ViewGroup popupBg = (ViewGroup) settings.findViewById(R.id.flo_popup_bg);
        assertEquals(View.VISIBLE, popupBg.getVisibility());
        ViewGroup popup = (ViewGroup) popupBg.getChildAt(0);
        for (int i = 0; i < popup.getChildCount(); i++) {
            View v = popup.getChildAt(i);
            if (v instanceof EditText)
                ((EditText) v).setText(text);
        }
        for (int i = 0; i < popup.getChildCount(); i++) {
            View v = popup.getChildAt(i);
            if (v instanceof TextView && "OK".contentEquals(((TextView) v).getText())) {
                v.performClick();
                break;
            }
        }
        // Idling runs the work posted by the OK click before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queryIsEditedInThePopupAndKeywordsRemoved() {
        click(SFTextValuePref.class, "Search Keywords");
        // a rewrite drops the forbidden characters and the leading dots
        answerPopup("..ca*t;dog");
        assertEquals("These characters cannot be used: \\ / : * ? \" < > | and a leading dot",
                ShadowToast.getTextOfLatestToast());
        assertEquals("cat;dog", prefString("SearchQuery"));

        click(SFTextValuePref.class, "Remove Keywords");
        ListView keywords = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.search_list);
        assertEquals(2, keywords.getAdapter().getCount());
        SearchQueryAdapter adapter = (SearchQueryAdapter) keywords.getAdapter();
        // Row 1 ("dog") is given check value 1 before row 0 ("cat") is removed.
        adapter.setCheckedAt(1, 1);
        adapter.getView(0, null, keywords).findViewById(R.id.img_remove).performClick();
        ShadowLooper.idleMainLooper();
        // The removal is saved to SearchQuery and to the singleton.
        assertEquals("dog", prefString("SearchQuery"));
        assertEquals("dog", sington.mSearchQuery);
        // the remaining row keeps its own check value
        assertEquals(1, adapter.getCheckedAt(0));
    }

    @Test
    public void idListKeepsEachRowsCheckWhenItsViewIsReused() {
        // The image loader is set up before the adapter builds any row views.
        sington.initStreamImageLoader(settings, settings.getResources());
        ArrayList<IDSelectData> ids = new ArrayList<>();
        for (String title : new String[] {"a", "b"}) {
            IDSelectData data = new IDSelectData();
            data.item_title = title;
            ids.add(data);
        }
        // A single view is reused for both positions, so the check shown must follow each row's
        // data, not the view.
        IDSelectAdapter adapter = new IDSelectAdapter(settings, ids, 0);
        ListView parent = new ListView(settings);
        View view = adapter.getView(0, null, parent);
        adapter.applyCheckChange(1, true);
        view = adapter.getView(1, view, parent);
        assertTrue(((CheckedTextView) view.findViewById(R.id.id_select_text)).isChecked());
        view = adapter.getView(0, view, parent);
        assertFalse(((CheckedTextView) view.findViewById(R.id.id_select_text)).isChecked());
    }

    @Test
    public void passwordChangeTakesOnlyFourDigitsAndIsAskedNextTime() {
        click(SFTextValuePref.class, "Password");
        // Two digits are refused with a toast, and the password stays 1234.
        answerPopup("12");
        assertEquals("The password must be 4 digits.", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", sington.getPassword());

        click(SFTextValuePref.class, "Password");
        // The accepted 4321 is the code the password screen then takes to open settings.
        answerPopup("4321");
        SocialPrinterPasswordActivity password = PasswordTest.open(new Intent());
        PasswordTest.type(password, "4321");
        assertEquals(SocialPrinterSettingActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slideBarStoresTheNumberOfContents() {
        int position = find(SFSlidePref.class, "Number of Contents");
        View bar = row(position).findViewById(R.id.d_value);
        long t = System.currentTimeMillis();
        // Releasing the touch at x 10000, far past the bar's right end, stores a count of 9.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(9, prefInt("DisplayCount"));
    }

    @Test
    public void printerToolsNeedAPrinterReachTheDriverAndExit() throws Exception {
        // The last row in the adapter holds the printer tools.
        View tools = list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
        // Tool 01 without a printer only toasts.
        tap(tools.findViewById(R.id.flo_image_text_01));
        assertEquals("Please select a printer first.", ShadowToast.getTextOfLatestToast());

        sington.epPrinter = new EpsPrinter("EP-A", "01");
        // With a printer set, tools 01 and then 03 leave "nozzle check" and "paper feed" in
        // maintenance.txt, in that order.
        tap(tools.findViewById(R.id.flo_image_text_01));
        tap(tools.findViewById(R.id.flo_image_text_03));
        assertEquals("nozzle check\npaper feed\n",
                new String(bytes(new File(tmp.getRoot(), "maintenance.txt").getPath()), "UTF-8"));

        // Tool 00 finishes the settings with RESULT_OK and AllFinish true, the flag PasswordTest
        // shows being passed on to the main screen.
        tap(tools.findViewById(R.id.flo_image_text_00));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("AllFinish", false));
    }
}
