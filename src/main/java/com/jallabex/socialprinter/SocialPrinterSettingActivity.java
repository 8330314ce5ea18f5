/*
 * Builds a preference screen in code from values the shared singleton loads in onCreate, and
 * writes each change back through the singleton's setters before refreshing the row that shows it.
 * Fixed choices go through ChoiceGroup, which keeps parallel arrays of labels and stored codes.
 * Printer search results arrive through a driver listener and are posted onto the main-thread
 * Handler. The custom row controls and popups report back as broadcasts, which mReceiver routes to
 * onPrinterCommand, onPopupOk or the singleton. The colour picker and image picker return through
 * onActivityResult. The receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.jallabex.socialprinter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonix.socialprinter.controls.FontSelectAdapter;
import com.bravonix.socialprinter.controls.SFCategoryPref;
import com.bravonix.socialprinter.controls.SFColorPref;
import com.bravonix.socialprinter.controls.SFControlIconPref;
import com.bravonix.socialprinter.controls.SFImgSelectPref;
import com.bravonix.socialprinter.controls.SFPopupDlgView;
import com.bravonix.socialprinter.controls.SFPrefCategory;
import com.bravonix.socialprinter.controls.SFPrefCategoryDummy;
import com.bravonix.socialprinter.controls.SFSelectPref;
import com.bravonix.socialprinter.controls.SFSlidePref;
import com.bravonix.socialprinter.controls.SFTextValuePref;
import com.bravonix.socialprinter.controls.SearchQueryAdapter;
import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.ISearchPrinterListener;
import com.jallabex.bravonix.controls.TransparentProgressDlg;
import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameDefine;
import com.jallabex.youframe.utils.YouFrameFontUtils;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The settings screen, reached through the password screen. Its rows are built in code; each one
 * stores its value through the singleton's setter and shows the new value at once. Popups are
 * hosted in flo_popup_bg, over the list.
 */
public class SocialPrinterSettingActivity extends PreferenceActivity {
	// the driver's ESC/P-R codes, in the order of the entries they stand for: sizes L, 4x6 and 2L;
	// plain, Crispia, photo, entry, glossy, matte and super fine paper; draft, normal and high
	// quality; colour and monochrome
	private static final int[] PAPER_SIZE_CODES = {15, 10, 28};
	private static final int[] PAPER_TYPE_CODES = {0, 38, 11, 43, 44, 5, 3};
	private static final int[] PRINT_QUALITY_CODES = {1, 2, 4};
	private static final int[] COLOR_MODE_CODES = {0, 1};
	/**
	 * Indexes of the two search-type entries, profile then search, in the order initPreferences
	 * lists them.
	 */
	private static final int[] SEARCH_TYPE_IDX = {0, 1};
	/**
	 * Eight period codes matching, in order, the entries from today through display all.
	 */
	private static final int[] PERIOD_CODES = {0, 1, 2, 3, 4, 5, 6, 7};
	// request code of the colour rows: this plus the row's index
	private static final int ACT_FOR_COLOR = 10;

	/**
	 * Shared state; onCreate sets this activity as its mSettingView and onDestroy clears it again.
	 */
	private SocialPrinterSingleton sington;
	/**
	 * Created while the activity is constructed; search callbacks are posted through it so rows
	 * are added and the dialog dismissed on that thread.
	 */
	private Handler mHandler = new Handler();
	private FrameLayout mfloPopupBg;
	/**
	 * Screen width and density, passed to every custom row's constructor.
	 */
	private int mnWidth;
	private float mfDensity;
	private SocialUpdateManager mUpdateManager;
	/**
	 * Set by searchPrinter; dismissed when the search finishes or in onDestroy.
	 */
	private TransparentProgressDlg mSearchDlg;

	/**
	 * Holds the summary row at order 0 and the found printers at orders 1 and up.
	 */
	private PreferenceGroup mPrinterCategory;
	private SFCategoryPref mPrinterPref;
	/**
	 * Rows from the latest search only; searchPrinter empties it before searching again.
	 */
	private final ArrayList<SFSelectPref> marPrinterPref = new ArrayList<SFSelectPref>();
	private SFImgSelectPref mLogoPref;
	/**
	 * Index 0 is the template background, 1 the hashtag background and 2 the font colour; the same
	 * index offsets the picker's request code.
	 */
	private final SFColorPref[] mColorPrefs = new SFColorPref[3];
	private SFTextValuePref mFontPref;
	private SFTextValuePref mQueryPref;
	private SearchQueryAdapter mKeywordAdapter;
	/**
	 * The list the keyword adapter shows; after a removal it is joined back into the search query.
	 */
	private ArrayList<String> marKeyword;

	/** A set of choices shown as SFSelectPref rows, one of them checked. */
	private abstract class ChoiceGroup {
		/**
		 * Parallel to codes: entries[i] labels codes[i], so both arrays need the same length.
		 */
		final String[] entries;
		final int[] codes;
		/**
		 * Rows now on screen, in code order; empty while an expandable group is closed.
		 */
		final ArrayList<SFSelectPref> prefs = new ArrayList<SFSelectPref>();
		/**
		 * Summary row of an expandable group; null for groups added by addChoices alone.
		 */
		SFCategoryPref head;

		ChoiceGroup(String[] entries, int[] codes) {
			this.entries = entries;
			this.codes = codes;
		}

		/**
		 * The stored code, read from the singleton on each call.
		 */
		abstract int current();

		abstract void store(int code);

		/**
		 * Linear search for the stored code, e.g. stored paper type 11 is at index 2, so the third
		 * entry is returned; a code in no slot gives "".
		 */
		String currentEntry() {
			for (int i = 0; i < codes.length; i++) {
				if (codes[i] == current())
					return entries[i];
			}
			return "";
		}

		/**
		 * Stores first so that currentEntry reads the new value; prefs[i] lines up with codes[i]
		 * because addChoices adds rows in code order, and a closed group has no rows to update.
		 */
		void select(int code) {
			store(code);
			for (int i = 0; i < prefs.size(); i++)
				prefs.get(i).setCheckedEx(codes[i] == code);
			if (head != null)
				head.setUpdateValue(currentEntry());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sington = SocialPrinterSingleton.getInstance();
		sington.mSettingView = this;
		// Values must be loaded before initPreferences reads them into the rows.
		sington.loadSettingValue();
		// The print manager is created only when the singleton does not already hold one.
		if (sington.epManager == null)
			sington.epManager = EPrintManager.instance();

		setContentView(R.layout.print_setting2);
		mfloPopupBg = (FrameLayout) findViewById(R.id.flo_popup_bg);
		mnWidth = getResources().getDisplayMetrics().widthPixels;
		mfDensity = getResources().getDisplayMetrics().density;
		mUpdateManager = new SocialUpdateManager(this);

		// Actions sent by the custom controls, popups and update check; mReceiver handles each of
		// them.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bravonix.prefdevview.ACTION_CONTROL_DEVICE_IC");
		filter.addAction("bravonix.prefdevview.ACTION_MENU_POPUP_DLG_OK");
		filter.addAction("bravonix.prefdevview.ACTION_REMOVE_SEARCH_FILTER");
		filter.addAction("youframe.intent.action.INTENT_PREF_SLIDE_CHANGE");
		filter.addAction("youframe.intent.action.ACTION_VERSION_UPDATE");
		filter.addAction("youframe.intent.action.ACTION_VERSION_CHECK_MSG");
		registerReceiver(mReceiver, filter);

		initPreferences();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the dialog is dismissed so it does not outlive
		// the window.
		unregisterReceiver(mReceiver);
		if (mSearchDlg != null)
			mSearchDlg.dismiss();
		sington.mSettingView = null;
		super.onDestroy();
	}

	private void initPreferences() {
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		// printer
		mPrinterCategory = addCategory(screen, R.string.printer_list);
		// Order 0 keeps this row above the printers that addPrinter inserts at orders 1 and up.
		mPrinterPref = new SFCategoryPref(this, getString(R.string.printer_list), sington.getSeletedPrinterName(),
				mnWidth, mfDensity, false, false);
		mPrinterPref.setOrder(0);
		mPrinterCategory.addPreference(mPrinterPref);
		mPrinterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				searchPrinter();
				return true;
			}
		});

		// paper and print quality, each opening its choices under it
		PreferenceGroup group = addCategory(screen, R.string.print_setting_label);
		// Heads sit at orders 0, 100, 200 and 300, so each group's choices fit at nOrder+1 and up;
		// the seven paper types take 101 to 107.
		addExpandable(group, 0, R.string.print_setting_label_paper_size, new ChoiceGroup(
				getResources().getStringArray(R.array.entries_paper_size), PAPER_SIZE_CODES) {
			int current() { return sington.getPaperSize(); }
			void store(int code) { sington.setPaperSize(code); }
		});
		addExpandable(group, 100, R.string.print_setting_label_paper_type, new ChoiceGroup(
				getResources().getStringArray(R.array.entries_paper_type), PAPER_TYPE_CODES) {
			int current() { return sington.getPaperType(); }
			void store(int code) { sington.setPaperType(code); }
		});
		addExpandable(group, 200, R.string.print_setting_label_print_quality, new ChoiceGroup(
				getResources().getStringArray(R.array.entries_print_quality), PRINT_QUALITY_CODES) {
			int current() { return sington.getPrintQuality(); }
			void store(int code) { sington.setPrintQuality(code); }
		});
		addExpandable(group, 300, R.string.print_setting_label_color_mode, new ChoiceGroup(new String[] {
				getString(R.string.select_paper_color_nomal), getString(R.string.select_paper_color_monochrome)},
				COLOR_MODE_CODES) {
			int current() { return sington.getColorMode(); }
			void store(int code) { sington.setColorMode(code); }
		});

		// template: logo, colours and font
		group = addCategory(screen, R.string.logo_image);
		mLogoPref = new SFImgSelectPref(this, 0, getString(R.string.logo_image), sington.getLogoPath(), false,
				mnWidth, mfDensity, false, true, false);
		group.addPreference(mLogoPref);
		// Titles and starting colours share mColorPrefs' index order.
		int[] colorTitles = {R.string.logo_bg_color, R.string.hashtag_bg_color, R.string.font_color};
		int[] colors = {sington.mnTmpltBgColor, sington.mnHashtagBgColor, sington.mnTmpltFontColor};
		for (int i = 0; i < mColorPrefs.length; i++) {
			final int idx = i;
			mColorPrefs[i] = new SFColorPref(this, getString(colorTitles[i]), toColorString(colors[i]), true, false,
					mnWidth, mfDensity, false);
			group.addPreference(mColorPrefs[i]);
			mColorPrefs[i].setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(SocialPrinterSettingActivity.this, ColorPickerActivity.class);
					intent.putExtra("SelectedColor", currentColor(idx));
					// Request code is ACT_FOR_COLOR plus the row, e.g. the hashtag row sends 11;
					// onActivityResult subtracts the offset to find the row.
					startActivityForResult(intent, ACT_FOR_COLOR + idx);
					return true;
				}
			});
		}
		// Draws the font sample on the font colour row, so it runs after that row has been built.
		applyFontSample(false);
		mFontPref = addTextRow(group, Preference.DEFAULT_ORDER, R.string.font, fontValue(), true,
				new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showFontList();
				return true;
			}
		});

		// search
		group = addCategory(screen, R.string.search_type);
		// These choices have no head, so they are always shown at orders 1 and 2, ahead of the
		// query rows at 100 and 101.
		addChoices(group, 0, new ChoiceGroup(new String[] {getString(R.string.profile), getString(R.string.search_for)},
				SEARCH_TYPE_IDX) {
			int current() { return sington.getSearchTypeIdx(); }
			void store(int code) { sington.setSearchTypeIdx(code); }
		});
		mQueryPref = addTextRow(group, 100, R.string.search_query, sington.getSearchQuery(), true,
				new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The popup opens pre-filled with the current query; its OK comes back as a
				// broadcast that onPopupOk stores.
				showPopup(SFPopupDlgView.POPDLG_EDIT_SEARCH_KEYWORD, "", sington.getSearchQuery());
				return true;
			}
		});
		addTextRow(group, 101, R.string.filter_delete, "", true, new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showKeywordList();
				return true;
			}
		});

		// display
		group = addCategory(screen, R.string.number_dp_contents);
		// The slider has no listener here; its changes arrive as the slide-change broadcast and
		// are stored by the receiver.
		group.addPreference(new SFSlidePref(this, getString(R.string.number_dp_contents), sington.mnDisplayCount, 9,
				false, mnWidth, mfDensity));
		group = addCategory(screen, R.string.display_period);
		addChoices(group, 0, new ChoiceGroup(new String[] {getString(R.string.today), getString(R.string.within_3day),
				getString(R.string.within_1week), getString(R.string.within_2weeks), getString(R.string.within_1month),
				getString(R.string.within_3month), getString(R.string.within_6month), getString(R.string.display_all)},
				PERIOD_CODES) {
			int current() { return sington.getDisplayPriority(); }
			void store(int code) { sington.setDisplayPriority(code); }
		});

		// password and version
		group = addCategory(screen, R.string.popup_title_password_Setting);
		// Always shows four stars, whatever the stored password is.
		addTextRow(group, Preference.DEFAULT_ORDER, R.string.popup_title_password_Setting, "****", true,
				new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showPopup(SFPopupDlgView.POPDLG_EDIT_PASSWORD_CHANGE, "", "");
				return true;
			}
		});
		addTextRow(group, Preference.DEFAULT_ORDER, R.string.version_check,
				SocialUpdateManager.getPackageVersion(this, getPackageName()), false,
				new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Starts the update check with this screen's id; the receiver's version actions
				// show the result and open the update link.
				mUpdateManager.onUpdateTask(YouFrameDefine.PG_SETTING_ACTICITY);
				return true;
			}
		});

		// printer tools and exit
		SFPrefCategoryDummy dummy = new SFPrefCategoryDummy(this, "", mnWidth, mfDensity, false);
		screen.addPreference(dummy);
		dummy.addPreference(new SFControlIconPref(this, 0, false, mnWidth, mfDensity));
	}

	private PreferenceGroup addCategory(PreferenceScreen screen, int nTitle) {
		SFPrefCategory category = new SFPrefCategory(this, getString(nTitle), mnWidth, mfDensity, false);
		screen.addPreference(category);
		return category;
	}

	/** A title and value row at the given order; a tap runs the listener. */
	private SFTextValuePref addTextRow(PreferenceGroup group, int nOrder, int nTitle, String value, boolean bArrow,
			Preference.OnPreferenceClickListener listener) {
		SFTextValuePref pref = new SFTextValuePref(this, getString(nTitle), value, bArrow, false, mnWidth, mfDensity);
		pref.setOrder(nOrder);
		group.addPreference(pref);
		pref.setOnPreferenceClickListener(listener);
		return pref;
	}

	/** Adds the choices after the row of the given order; a tap on one selects it. */
	private void addChoices(PreferenceGroup group, int nOrder, final ChoiceGroup choices) {
		for (int i = 0; i < choices.codes.length; i++) {
			final int code = choices.codes[i];
			// A row starts checked when its code is the stored one.
			SFSelectPref pref = new SFSelectPref(this, choices.entries[i], code == choices.current(), false, mnWidth,
					mfDensity);
			// Places choice i right after the row of order nOrder, e.g. nOrder 200 puts the three
			// quality choices at 201 to 203.
			pref.setOrder(nOrder + 1 + i);
			group.addPreference(pref);
			// Recorded so that select can re-check the rows and a closed group can remove them.
			choices.prefs.add(pref);
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					choices.select(code);
					return true;
				}
			});
		}
	}

	/** A row showing the current entry; a tap opens or closes its choices under it. */
	private void addExpandable(final PreferenceGroup group, final int nOrder, int nTitle, final ChoiceGroup choices) {
		choices.head = new SFCategoryPref(this, getString(nTitle), choices.currentEntry(), mnWidth, mfDensity, false,
				false);
		choices.head.setOrder(nOrder);
		group.addPreference(choices.head);
		choices.head.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Open state comes only from whether rows exist; opening rebuilds them from the
				// stored value, and closing empties prefs so select later touches no removed rows.
				boolean bOpen = choices.prefs.isEmpty();
				if (bOpen) {
					addChoices(group, nOrder, choices);
				} else {
					for (SFSelectPref pref : choices.prefs)
						group.removePreference(pref);
					choices.prefs.clear();
				}
				choices.head.setArrowBtnUp(bOpen);
				return true;
			}
		});
	}

	private void searchPrinter() {
		// Clears the last search's rows so a new search does not list printers twice.
		for (SFSelectPref pref : marPrinterPref)
			mPrinterCategory.removePreference(pref);
		marPrinterPref.clear();
		mSearchDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, this, "", "");
		sington.epManager.addSearchListener(new ISearchPrinterListener() {
			public void onFindPrinter(final EpsPrinter epPrinter) {
				mHandler.post(new Runnable() {
					public void run() {
						addPrinter(epPrinter);
					}
				});
			}

			public void onSearchBegin() {
			}

			public void onSearchFinished(int factor) {
				mHandler.post(new Runnable() {
					public void run() {
						mSearchDlg.dismiss();
						// The toast appears only when the search added no printer.
						if (marPrinterPref.isEmpty())
							Toast.makeText(SocialPrinterSettingActivity.this,
									R.string.print_setting_msg_search_notfound, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		sington.epManager.findPrinter(30);
	}

	private void addPrinter(final EpsPrinter epPrinter) {
		// The model name followed by the MAC address, e.g. "X1" and "00AB" give "X100AB"; a
		// case-insensitive match with the saved selection shows the row checked.
		String name = epPrinter.getModelName() + epPrinter.getMacAddress();
		final SFSelectPref pref = new SFSelectPref(this, epPrinter.getModelName(),
				name.equalsIgnoreCase(sington.getSeletedPrinter()), false, mnWidth, mfDensity);
		// Orders follow discovery, after the summary row at 0.
		pref.setOrder(1 + marPrinterPref.size());
		mPrinterCategory.addPreference(pref);
		marPrinterPref.add(pref);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				sington.setSeletedPrinter(epPrinter.getModelName(), epPrinter.getMacAddress());
				// Setting epPrinter is what lets onPrinterCommand run commands later.
				sington.epPrinter = epPrinter;
				EPSetting.instance().setSelEpsPrinter(epPrinter);
				for (SFSelectPref other : marPrinterPref)
					other.setCheckedEx(other == pref);
				mPrinterPref.setUpdateValue(epPrinter.getModelName());
				return true;
			}
		});
	}

	private static String toColorString(int color) {
		// Eight hex digits of ARGB in lower case, e.g. 0xFF336699 becomes "#ff336699".
		return String.format("#%08x", color);
	}

	private int currentColor(int idx) {
		// Index 2, and any index not listed, reads the font colour.
		switch (idx) {
		case 0:		return sington.getTmpltBgColor();
		case 1:		return sington.getHashtagBgColor();
		default:	return sington.getTmpltFontColor();
		}
	}

	/** The font colour row shows "SNS" in the chosen font and colour on the template's colour. */
	private void applyFontSample(boolean bNotify) {
		// No chosen font gives a null path; a background colour of 0 is drawn as opaque white.
		String fontPath = YouFrameUtils.isEmpty(sington.mTmpltFontType) ? null
				: sington.getExistingFontPath(sington.mTmpltFontType);
		mColorPrefs[2].applyFontBgSpanColor(sington.mnTmpltBgColor == 0 ? 0xFFFFFFFF : sington.mnTmpltBgColor, 0,
				fontPath, bNotify);
	}

	private String fontValue() {
		// Shows the font file's name without its extension, e.g. "fonts/Round.ttf" shows "Round".
		return YouFrameUtils.isEmpty(sington.mTmpltFontType) ? getString(R.string.msg_no_font)
				: YouFrameUtils.getFilenameNoExt(sington.mTmpltFontType);
	}

	private void showPopup(int nType, String msg, String prev) {
		// Removes any earlier popup so that only one is hosted at a time.
		mfloPopupBg.removeAllViews();
		SFPopupDlgView popup = new SFPopupDlgView(this, mfloPopupBg, nType, msg, 3);
		popup.setMessagePrev(prev);
		popup.initView();
		mfloPopupBg.setVisibility(View.VISIBLE);
	}

	private AlertDialog showListPopup(int nTitle, View body) {
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		((TextView) loTitle.findViewById(R.id.popup_title)).setText(nTitle);
		return new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(body).show();
	}

	private void showFontList() {
		final ArrayList<String> arFont = new ArrayList<String>();
		YouFrameFontUtils.fillFontArray(arFont, false, true, sington.getStoragePath());
		// With no fonts found, a toast replaces the dialog.
		if (arFont.isEmpty()) {
			Toast.makeText(this, R.string.msg_no_font, Toast.LENGTH_SHORT).show();
			return;
		}
		View body = View.inflate(this, R.layout.popup_body_list, null);
		ListView list = (ListView) body.findViewById(R.id.list);
		list.setAdapter(new FontSelectAdapter(this, arFont,
				sington.getStoragePath() + YouFrameDefine.SOCIALPRINTER_FONT_DIR));
		final AlertDialog dlg = showListPopup(R.string.font, body);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the font, then refreshes the row and the sample with it before closing
				// the dialog.
				sington.setFontType(arFont.get(position));
				mFontPref.applyNewData(fontValue());
				applyFontSample(true);
				dlg.dismiss();
			}
		});
	}

	private void showKeywordList() {
		// Splits the query into trimmed, non-empty pieces, e.g. "a; b,,c" gives a, b and c.
		marKeyword = new ArrayList<String>(YouFrameUtils.splitCommaSemiColon(sington.getSearchQuery()));
		mKeywordAdapter = new SearchQueryAdapter(this, marKeyword, 0);
		View body = View.inflate(this, R.layout.popup_search_query, null);
		((ListView) body.findViewById(R.id.search_list)).setAdapter(mKeywordAdapter);
		showListPopup(R.string.filter_delete, body);
	}

	private void storeSearchQuery(String query) {
		sington.setSearchQuery(query);
		mQueryPref.applyNewData(query);
	}

	private void onPrinterCommand(int nType) {
		// Exit finishes with AllFinish set, whether or not a printer is selected.
		if (nType == YouFrameDefine.PRINTCMD_EXIT) {
			Intent intent = new Intent();
			intent.putExtra("AllFinish", true);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		// Every other command needs a printer chosen in addPrinter; an unknown type does nothing.
		if (sington.epPrinter == null) {
			Toast.makeText(this, R.string.prnt_msg_select_printer, Toast.LENGTH_SHORT).show();
			return;
		}
		if (nType == YouFrameDefine.PRINTCMD_NOZZLE_CHECK)
			sington.epManager.nozzleCheck();
		else if (nType == YouFrameDefine.PRINTCMD_HEAD_CLEANING)
			sington.epManager.headCleaning();
		else if (nType == YouFrameDefine.PRINTCMD_PATER_FEED)
			sington.epManager.paperFeed();
	}

	private void onPopupOk(int nType, String edit) {
		if (nType == SFPopupDlgView.POPDLG_EDIT_SEARCH_KEYWORD) {
			storeSearchQuery(edit);
		} else if (nType == SFPopupDlgView.POPDLG_EDIT_PASSWORD_CHANGE) {
			// Only exactly four digits are stored, e.g. "0123"; "123" or "12a4" shows a toast
			// instead.
			if (edit != null && edit.matches("[0-9]{4}"))
				sington.setPassword(edit);
			else
				Toast.makeText(this, R.string.msg_password_input, Toast.LENGTH_SHORT).show();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("bravonix.prefdevview.ACTION_CONTROL_DEVICE_IC".equals(action)) {
				onPrinterCommand(intent.getIntExtra("type", 0));
			} else if ("bravonix.prefdevview.ACTION_MENU_POPUP_DLG_OK".equals(action)) {
				// Popups that were not confirmed are ignored.
				if (intent.getBooleanExtra("ok", false))
					onPopupOk(intent.getIntExtra("type", 0), intent.getStringExtra("edit"));
			} else if ("bravonix.prefdevview.ACTION_REMOVE_SEARCH_FILTER".equals(action)) {
				mKeywordAdapter.removeList(intent.getIntExtra("RemoveIdx", -1));
				// The query is rebuilt from the remaining keywords joined by commas, so "a;b;c"
				// becomes "a,c" after b is removed.
				storeSearchQuery(String.join(",", marKeyword));
			} else if ("youframe.intent.action.INTENT_PREF_SLIDE_CHANGE".equals(action)) {
				// A missing extra keeps the current count.
				sington.setDisplayCount(intent.getIntExtra("value", sington.mnDisplayCount));
			} else if ("youframe.intent.action.ACTION_VERSION_UPDATE".equals(action)) {
				showVersionPopup();
			} else if ("youframe.intent.action.ACTION_VERSION_CHECK_MSG".equals(action)) {
				// The update link opens only when an update is flagged.
				if (SocialUpdateManager.mbUpdate)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateManager.getUpdateLink())));
			}
		}
	};

	private void showVersionPopup() {
		mfloPopupBg.removeAllViews();
		new SFPopupDlgView(this, mfloPopupBg, SFPopupDlgView.POPDLG_VERSION_CHECK_MSG,
				getString(SocialUpdateManager.mbUpdate ? R.string.version_update_msg : R.string.version_the_newest_msg), 0)
				.initView();
		mfloPopupBg.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled picks and results without data change nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == YouFrameDefine.ACT_FOR_RESULT_IMAGE) {
			// A failed copy returns null and leaves the logo as it was.
			String path = copyToAppStorage(data.getData());
			if (path != null) {
				sington.setLogoPath(path);
				mLogoPref.applyNewData(path);
			}
		} else if (requestCode >= ACT_FOR_COLOR && requestCode < ACT_FOR_COLOR + mColorPrefs.length) {
			int idx = requestCode - ACT_FOR_COLOR;
			int color = data.getIntExtra("SelectedColor", 0);
			if (idx == 0)
				sington.setTmpltBgColor(color);
			else if (idx == 1)
				sington.setHashtagBgColor(color);
			else
				sington.setTmpltFontColor(color);
			mColorPrefs[idx].applyNewData(toColorString(color));
			// Redrawn because either background or font colour may have changed.
			applyFontSample(true);
		}
	}

	private String copyToAppStorage(Uri uri) {
		// Always the same file, replaced on each pick, so only one logo is kept.
		File file = new File(getFilesDir(), "logo_image");
		try (InputStream is = getContentResolver().openInputStream(uri)) {
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file.getAbsolutePath();
		} catch (Exception e) {
			DebugLog.elog("copyToAppStorage() " + e.toString());
			// Any failure, including a stream that cannot be opened, gives null.
			return null;
		}
	}

	/** The logo row's select and reset buttons, whose ids carry the row's index and the action. */
	public void mOnClick(View v) {
		int nId = v.getId();
		// The high 16 bits must be 0x7fff and the low 4 bits pick the action, e.g. 0x7fff0001
		// selects an image, while 0x7fff0012 ends in 2 and resets the logo.
		if ((nId & 0xffff0000) != 0x7fff0000)
			return;
		if ((nId & 0xf) == 1) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, YouFrameDefine.ACT_FOR_RESULT_IMAGE);
		} else if ((nId & 0xf) == 2) {
			sington.setLogoPath("");
			mLogoPref.applyNewData("");
		}
	}
}
