/*
 * A preference category that inflates the same pref_category layout as SFPrefCategory but shows no
 * title. onCreateView collapses the title band to zero height and never sets any text, so the row
 * keeps only the layout's other parts at their inflated sizes. getPreferenceFrameLayout returns
 * the last view created.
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

public class SFPrefCategoryDummy extends PreferenceCategory {

	private Context mContext = null;
	private FrameLayout mfloPref = null;
	private TextView	mtvTitle = null;
	private String		mTitle = "";
	private boolean		mbLandscape = false;
	private int			mnWidth;
	private float		mfDensity;
	
	public SFPrefCategoryDummy(Context context, String title, int width, float density, boolean landscape) {
		super(context);
		
		mContext = context;
		mTitle = title;
		mnWidth = width;
		mfDensity = density;
		mbLandscape = landscape;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		SocialPrinterSingleton singleton = SocialPrinterSingleton.getInstance();
		float DUI_RATIO = singleton.DUI_RATIO;
		int nPrefH = Math.round(132f/DUI_RATIO);

		LayoutInflater inflater = (LayoutInflater) getContext().
				   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mfloPref = (FrameLayout)inflater.inflate(R.layout.pref_category,
		     parent, false);
  
		FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_bg);
		FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// A zero height hides the title band, while elements such as flo_bottom keep the sizes
		// from the layout file.
		floPrm.height = 0;
		fLayout.setLayoutParams(floPrm);
		fLayout.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);
		
		return mfloPref;
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
}
