/*
 * A preference category that inflates pref_category and sizes its parts from the singleton's
 * DUI_RATIO. onCreateView builds the view: a white title band 68 units high, a padded blue title,
 * and a grey bottom rule one unit high. onBindView then puts the title text into whichever view is
 * being bound. getPreferenceFrameLayout returns the last view built by onCreateView.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameDefine;

public class SFPrefCategory extends PreferenceCategory {

	private Context mContext = null;
	private FrameLayout mfloPref = null;
	private TextView	mtvTitle = null;
	private String		mTitle = "";
	private boolean		mbLandscape = false;
	private int			mnWidth;
	private float		mfDensity;
	protected SocialPrinterSingleton singleton = null;
	
	public SFPrefCategory(Context context, String title, int width, float density, boolean landscape) {
		super(context);
		this.mContext = context;
		this.mTitle = title;
		this.mnWidth = width;
		this.mfDensity = density;
		this.mbLandscape = landscape;
	}
	
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		// The ratio comes from the singleton, while the text size also uses the density given to
		// the constructor.
		float DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;
		int nPrefH = Math.round(68f/DUI_RATIO);

		LayoutInflater inflater = (LayoutInflater) getContext().
				   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mfloPref = (FrameLayout)inflater.inflate(R.layout.pref_category,
		     parent, false);
  
		FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_bg);
		FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrm.height = nPrefH;
		fLayout.setLayoutParams(floPrm);
		fLayout.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);

		mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
		FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams)mtvTitle.getLayoutParams();
		mtvTitle.setLayoutParams(floPrm1);
		mtvTitle.setPadding(Math.round(25/DUI_RATIO), Math.round(25/DUI_RATIO), 0, 0);
		// setTextSize takes scaled pixels, so the pixel size is divided by density.
		mtvTitle.setTextSize(18f/DUI_RATIO/mfDensity);
		mtvTitle.setTextColor(0xff03a9f4);

		fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom);
		FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// Math.round(1/DUI_RATIO) is 0 once DUI_RATIO exceeds 2, which leaves the rule with no
		// height.
		floPrms_bar.height     = Math.round(1/DUI_RATIO);
		fLayout.setLayoutParams(floPrms_bar);
		fLayout.setBackgroundColor(0xffaeaeae);
		
		return mfloPref;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The title is looked up in the view being bound rather than the one kept from
		// onCreateView.
		mtvTitle = (TextView)view.findViewById(R.id.pref_title);
		if (mtvTitle!=null) {
			mtvTitle.setText(mTitle);
		}
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
}
