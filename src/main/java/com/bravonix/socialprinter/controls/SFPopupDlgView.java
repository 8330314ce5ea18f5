/*
 * Builds a popup dialog inside a parent FrameLayout out of stacked background strips, a message,
 * an OK label and, depending on the type code, a Cancel label and a one-line edit field. The type
 * code is set at construction and decides the layout: negative codes and codes 0–999 show OK only,
 * 1000 and above add Cancel, and the 2000 range also adds the edit field. Callers construct the
 * dialog, may call setMessagePrev, and then call initView, which sizes the dialog and attaches it
 * to the parent. OK and Cancel both clear and hide the parent, and for some types and callers they
 * then broadcast the result, the type and any edited text.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.socialprinter.SocialUpdateManager;
import com.jallabex.youframe.utils.YouFrameUtils;

public class SFPopupDlgView extends FrameLayout {

	/**
	 * Type codes; the thousands digit selects the layout (see the constructor).
	 */
	public static final int POPDLG_PRINT_ERROR_CODE			= 1;
	public static final int POPDLG_APP_CERTIFICATION_ERROR	= 2;
	public static final int POPDLG_VERSION_UPDATE			= 1001;
	public static final int POPDLG_PASSWORD_INPUT_MSG		= 1002;
	public static final int POPDLG_VERSION_CHECK_MSG		= 1003;
	public static final int POPDLG_USE_GACCOUNT_INFO_PMS	= 1004;
	public static final int POPDLG_EDIT_PASSWORD_CHANGE		= 2001;
	public static final int POPDLG_EDIT_SEARCH_KEYWORD		= 2002;
	
	private Context				mContext   = null;
	private SocialPrinterSingleton singleton = null;
	private float 				DUI_RATIO	= 1.0f;
	private float 				DUI_RATIO_SCR	= 1.0f;
	private float 				DUI_RATIO_SCRDPI= 1.0f;
	private FrameLayout			mfloParent = null;
	private int					mnType = 0;
	private String				mMessage = null;
	private int					mnFromActivity = 0;
	private boolean				mbOkOnly = false;
	private boolean				mbNeedEditInput = false;
	private EditText			mEditText = null;
	private TextView            mtvOK = null;
	private boolean				mbPasswordHide = false;
	private float				mfDensity;
	private String			mMessagePrev = null;
	boolean						bbtnOk = false;
	
	public SFPopupDlgView(Context context, FrameLayout floParent, int type, String msg, int nFromActivity) {
		super(context);
		
		mContext = context;
		singleton = SocialPrinterSingleton.getInstance();
		// Every layout size is a design number divided by this ratio; for example, a singleton
		// ratio of 0.5625 gives 0.5625*16/9 = 1.0, so a width of 919 becomes 919 px.
		DUI_RATIO = singleton.DUI_RATIO*16.0f/9.0f;
		DUI_RATIO_SCR = singleton.DUI_RATIO_SCR;
		DUI_RATIO_SCRDPI = singleton.DUI_RATIO_SCRDPI;
		mfDensity = singleton.DUI_DENSITY;
		mfloParent = floParent;
		mnType = type;
		// An empty message falls back to the type's title, which is itself empty for types
		// 1001-1004.
		mMessage = YouFrameUtils.isEmpty(msg) ? getTitleString(type) : msg;
		mnFromActivity = nFromActivity;
		// Integer division picks the range: 2 gives 0 (OK only), 1003 gives 1 (OK and Cancel), and
		// 2001 gives 2 (OK, Cancel and the edit field).
		mbOkOnly = (type < 0 || type/1000 == 0);
		mbNeedEditInput = type/1000 == 2;
	}
	/**
	 * This must be called before initView, which copies the text into the edit field once.
	 */
	public void setMessagePrev(String msg) {
		mMessagePrev = msg;
	}
	
	
	/**
	 * This must run only once per dialog, because it adds this view to the parent.
	 */
	public void initView() {
		int i, left, top, w, h;
		w = Math.round(919f/DUI_RATIO);
		h = Math.round(153f/DUI_RATIO);
		// Edit dialogs always use four rows; other dialogs get their row count from
		// calculateHeight, which also rewraps mMessage before it is shown below.
		int nLines = 4;
		if(!mbNeedEditInput) {
			nLines = calculateHeight();
		}
		FrameLayout.LayoutParams floPrms = new FrameLayout.LayoutParams(w, h*nLines);
		floPrms.gravity = Gravity.CENTER;
		setLayoutParams(floPrms);
		mfloParent.addView(this);
		this.setClickable(true);

		// Each row is one 153-unit strip: the top image first, the bottom image last and middle
		// images between, so four rows give t, m, m, b.
		for(i=0; i<nLines; i++) {
			FrameLayout.LayoutParams floPrms1 = new FrameLayout.LayoutParams(w, h);
			floPrms1.topMargin = i*h;
			FrameLayout fLayout = new FrameLayout(mContext);
			addView(fLayout, floPrms1);
			
			if(i == 0) {
				fLayout.setBackgroundResource(R.drawable.sf_popupdlg_t);
			} else if(i==nLines-1) {
				fLayout.setBackgroundResource(R.drawable.sf_popupdlg_b);
			} else {
				fLayout.setBackgroundResource(R.drawable.sf_popupdlg_m);
			}
		}
		
		left = Math.round(124/DUI_RATIO);
		top = Math.round(118/DUI_RATIO);
		w = Math.round(686/DUI_RATIO);
		// The message box spans every row except the first and last; with four rows it is two rows
		// (306 units) tall.
		h = Math.round(153/DUI_RATIO)*(nLines-2);
		FrameLayout.LayoutParams floPrms1 = new FrameLayout.LayoutParams(w, h);
		floPrms1.leftMargin = left;
		floPrms1.topMargin = top;
		TextView tv = new TextView(mContext);
		addView(tv, floPrms1);
		// setTextSize takes scaled pixels, so the pixel size is divided by density.
		tv.setTextSize(54f/DUI_RATIO/mfDensity);
		tv.setTextColor(0xff313131);
		tv.setLineSpacing(0f, 1.5f);
		tv.setText(mMessage);
		
		
		if(mbNeedEditInput) {
			left = Math.round(124/DUI_RATIO);
			top = Math.round(240/DUI_RATIO);
			w = Math.round(580/DUI_RATIO);
			h = Math.round(132/DUI_RATIO);
			
			FrameLayout.LayoutParams floPrms2 = new FrameLayout.LayoutParams(w, h);
			floPrms2.leftMargin = left;
			floPrms2.topMargin = top;
			mEditText = new EditText(mContext);
			addView(mEditText, floPrms2);
			mEditText.setTextSize(56f/DUI_RATIO/mfDensity);
			mEditText.setTextColor(0xff000000);
			if(!YouFrameUtils.isEmpty(mMessagePrev)||mMessagePrev=="") {
				mEditText.setText(mMessagePrev);
			}
			mEditText.setSingleLine(true);
			mEditText.requestFocus();
			mEditText.setBackgroundDrawable(null);
			// The watcher strips characters that are not allowed after each edit.
			mEditText.addTextChangedListener(mFileNameTextWatcher);
			if (mnType == POPDLG_EDIT_PASSWORD_CHANGE) {
				mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			}
			
			Button btnClear = new Button(mContext);
			FrameLayout.LayoutParams floPrms3 = new FrameLayout.LayoutParams(Math.round(72/DUI_RATIO), Math.round(72/DUI_RATIO));
			floPrms3.leftMargin = Math.round(708/DUI_RATIO);
			floPrms3.topMargin = Math.round(265/DUI_RATIO);
			addView(btnClear, floPrms3);
			// The button next to the field clears it for keyword search and toggles password
			// visibility for password change.
			if (mnType != POPDLG_EDIT_PASSWORD_CHANGE) {
				btnClear.setBackgroundResource(R.drawable.sfbtn_popup_edit_clear_n);
				btnClear.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							btnClear.setBackgroundResource(R.drawable.sfbtn_popup_edit_clear_s);
						} else if (action == MotionEvent.ACTION_UP) {
							btnClear.setBackgroundResource(R.drawable.sfbtn_popup_edit_clear_n);
						}
						if (action == MotionEvent.ACTION_UP) {
							mEditText.setText("");
						}
						// Returning false leaves the touch unconsumed, so the button's own
						// handling still runs.
						return false;
					}
				});
			} else {
				// The visibility choice persists in the "socialprinter" preferences and defaults
				// to hidden.
				mbPasswordHide = YouFrameUtils.getSharedPreferencesBooleanValue(mContext, "socialprinter", "PasswordHide", true);
				btnClear.setBackgroundResource(mbPasswordHide ? R.drawable.ic_visibility_black_def : R.drawable.ic_visibility_black_sel);
				mEditText.setTransformationMethod(mbPasswordHide ? new PasswordTransformationMethod() : null);
				mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				btnClear.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP) {
							// toggle password visibility and remember the choice
							mbPasswordHide = !mbPasswordHide;
							mEditText.setTransformationMethod(mbPasswordHide ? new PasswordTransformationMethod() : null);
							YouFrameUtils.setSharedPreferencesBooleanValue(mContext, "socialprinter", "PasswordHide", mbPasswordHide);
							btnClear.setBackgroundResource(mbPasswordHide ? R.drawable.ic_visibility_black_def : R.drawable.ic_visibility_black_sel);
						}
						// Consuming every touch keeps the button's own press and click handling
						// from running.
						return true;
					}
				});
			}
			
			// This is the blue underline beneath the edit field.
			FrameLayout.LayoutParams floPrms4 = new FrameLayout.LayoutParams(Math.round(663/DUI_RATIO), Math.round(8/DUI_RATIO));
			floPrms4.leftMargin = Math.round(124/DUI_RATIO);
			floPrms4.topMargin = Math.round(343/DUI_RATIO);
			FrameLayout fLayout = new FrameLayout(mContext);
			addView(fLayout, floPrms4);
			fLayout.setBackgroundColor(0xff03a9f4);
		}
		
		w = Math.round(220/DUI_RATIO);
		h = Math.round(100/DUI_RATIO);
		FrameLayout.LayoutParams floPrms2 = new FrameLayout.LayoutParams(w, h);
		floPrms2.rightMargin = Math.round(124/DUI_RATIO);
		floPrms2.bottomMargin = Math.round(93/DUI_RATIO);
		// OK is anchored 124 units from the right; Cancel at 346 = 124 + 220 (OK width) + 2 sits
		// just left of it.
		floPrms2.gravity = Gravity.BOTTOM+Gravity.RIGHT;
		mtvOK = new TextView(mContext);
		addView(mtvOK, floPrms2);
		mtvOK.setTextSize(40f/DUI_RATIO/mfDensity);
		mtvOK.setTextColor(0xff03a9f4);
		mtvOK.setText(R.string.print_setting_printstatus_dialog_ok);
		mtvOK.setGravity(Gravity.CENTER_VERTICAL+Gravity.RIGHT);
		mtvOK.setClickable(true);
		mtvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mtvOK.setTextColor(0xff343434);
				OnPopupOK();
			}
		});
		
		if(!mbOkOnly) {
			w = Math.round(220/DUI_RATIO);
			h = Math.round(100/DUI_RATIO);
			FrameLayout.LayoutParams floPrms3 = new FrameLayout.LayoutParams(w, h);
			floPrms3.rightMargin = Math.round(346/DUI_RATIO);
			floPrms3.bottomMargin = Math.round(93/DUI_RATIO);
			floPrms3.gravity = Gravity.BOTTOM+Gravity.RIGHT;
			final TextView tvCancel = new TextView(mContext);
			addView(tvCancel, floPrms3);
			tvCancel.setTextSize(40f/DUI_RATIO/mfDensity);
			tvCancel.setTextColor(0xff03a9f4);
			tvCancel.setText(R.string.cancel);
			tvCancel.setGravity(Gravity.CENTER_VERTICAL+Gravity.RIGHT);
			tvCancel.setClickable(true);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvCancel.setTextColor(0xff343434);
					OnPopupCancel();
				}
			});
			// For a version check, Cancel is hidden unless SocialUpdateManager.mbUpdate is set;
			// INVISIBLE still keeps its space.
			if (mnType == POPDLG_VERSION_CHECK_MSG && !SocialUpdateManager.mbUpdate) {
				tvCancel.setVisibility(View.INVISIBLE);
			} else {
				tvCancel.setVisibility(View.VISIBLE);
			}

			showKeyboard();
		}
		
	}
	
	public void showKeyboard() {
	}

	public void hideKeyboard() {
	}
	
	/**
	 * Rewraps mMessage to 98% of the 686-unit message width, measured with a paint at the message
	 * text size, then converts the line count into background rows.
	 */
	private int calculateHeight() {
		//	Justify popup text if needed...
		TextView tv = new TextView(mContext);
		tv.setTextSize(54f/DUI_RATIO/mfDensity);
		mMessage = YouFrameUtils.getJustifiedText(tv.getPaint(), mMessage, Math.round(686/DUI_RATIO)*98/100, false);

		//	Calculate number of lines...
		int i, totelLines = 1;
		int pos = 0;
		for(;;) {
			// Line count is the number of newline characters plus one.
			i = mMessage.indexOf("\n", pos);
			if(i == -1) {
				break;
			}
			totelLines++;
			pos = i + 1;
		}
		
		//	popup window height is 4 units minimum..
		if(totelLines <= 3) {
			return 4;
		}
		
		// There are about 1.5 text lines per row beyond the first three; 5 lines give
		// round(1.33)+4 = 5 rows, 6 give 6 and 9 give 8.
		return Math.round(0.6666667f*(totelLines-3))+4;
	}

	//	function to get title string by type...
	private String getTitleString(int type) {

		String strRet = "";
		
		// Types without a case yield the empty string.
		switch(type) {
		case POPDLG_PRINT_ERROR_CODE:						//	1
			strRet = mContext.getString(R.string.prnt_msg_errorcode);
			break;
		case POPDLG_APP_CERTIFICATION_ERROR:				//	2
			strRet = mContext.getString(R.string.msg_not_verified);
			break;
		case POPDLG_VERSION_UPDATE:							//	1001
			strRet = "";
			break;
		case POPDLG_PASSWORD_INPUT_MSG:						//	1002
			strRet = "";
			break;
		case POPDLG_VERSION_CHECK_MSG:						//	1003
			strRet = "";
			break;
		case POPDLG_USE_GACCOUNT_INFO_PMS:					//	1004
			strRet = "";
			break;
		case POPDLG_EDIT_PASSWORD_CHANGE:					//	2001
			strRet = mContext.getString(R.string.popup_title_password_Setting);
			break;
		case POPDLG_EDIT_SEARCH_KEYWORD:					//	2002
			strRet = mContext.getString(R.string.search_query);
			break;
		}
			
		return strRet;
	}
	
	//	function to get application name and version...
	@SuppressWarnings("unused")
	private String getVersionInfo() {
		//	Get apk version...
		String version = "";
		try {
			// If the package lookup fails, the version stays empty and the result ends in "Ver. ".
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		return mContext.getString(R.string.app_name)+"\nVer. "+version;
	}
	
	//	event when OK btn touched
	private void OnPopupOK() {

		// Removing all views clears the whole parent, including this dialog.
		if(mfloParent != null) {
			mfloParent.removeAllViews();
			mfloParent.setVisibility(View.INVISIBLE);
		}
		
		// Later checks override earlier ones, so a type-1001 dialog opened from activity 3 sends
		// the version-update action, not the menu action.
		if(mnType > 0) {
			Intent intent = null;
			if(mnFromActivity == 3) {
				intent = new Intent("bravonix.prefdevview.ACTION_MENU_POPUP_DLG_OK");
			}
			if (mnType == POPDLG_VERSION_UPDATE) {
				intent = new Intent("youframe.intent.action.INTENT_VERSION_UPDATE");
			}
			if (mnType == POPDLG_PASSWORD_INPUT_MSG) {
				intent = new Intent("youframe.intent.action.ACTION_PASSWORD_INPUT_MSG");
			}
			if (mnType == POPDLG_VERSION_CHECK_MSG) {
				intent = new Intent("youframe.intent.action.ACTION_VERSION_CHECK_MSG");
			}
			if (intent != null) {
				intent.putExtra("ok", true);
				intent.putExtra("type", mnType);
				// Only 2000-range dialogs attach the typed text.
				if(mbNeedEditInput&&mEditText != null) {
					intent.putExtra("edit", mEditText.getText().toString());
				}
				mContext.sendBroadcast(intent);
			}
		}
		hideKeyboard();
	}
	
	//	callback function when cancel btn touched
	private void OnPopupCancel() {
		if(mfloParent != null) {
			mfloParent.removeAllViews();
			mfloParent.setVisibility(View.INVISIBLE);
		}
		
		// On Cancel, only a dialog opened from activity 3 broadcasts, with ok set to false.
		if(mnType > 0) {
			Intent intent = null;
			if(mnFromActivity == 3) {
				intent = new Intent("bravonix.prefdevview.ACTION_MENU_POPUP_DLG_OK");
			}
			
			if (intent != null) {
				intent.putExtra("ok", false);
				intent.putExtra("type", mnType);
				mContext.sendBroadcast(intent);
			}
		}
		hideKeyboard();
	}

	/*
	 * 파일이름 editText의 텍스트변화감지
	 */
	private TextWatcher mFileNameTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(mtvOK==null) {
				return;
			}
			// Valid text is empty, or starts with a character that is neither a dot nor one of \ /
			// : * ? " < > |, followed only by characters outside that set.
			if ((mnType == POPDLG_EDIT_PASSWORD_CHANGE
					|| mnType == POPDLG_EDIT_SEARCH_KEYWORD)
					&& !s.toString().matches("^([^.\\\\/:*?\"<>|][^\\\\/:*?\"<>|]*)?")) {
				// 변경처리
                String name = s.toString().replaceAll("^\\.+", "");
                // For example, "..a/b" becomes "a/b" after the dots are stripped and "ab" after
                // this line.
                name = name.replaceAll("[\\\\/:*?\"<>|]", "");

				// setText fires this watcher again, but the cleaned text matches the pattern, so
				// it stops there; the cursor is then moved back to the end.
				mEditText.setText(name);
				mEditText.setSelection(mEditText.getText().length());
				Toast.makeText(mContext, mContext.getString(R.string.filename_save_fail_msg), Toast.LENGTH_SHORT)
						.show();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

}
