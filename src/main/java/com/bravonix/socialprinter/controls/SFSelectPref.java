/*
 * Builds a preference row with a title and a radio icon, sized from the app-wide DUI_RATIO, and
 * keeps the checked flag and title in fields so that each bind redraws them. onCreateView inflates
 * and sizes the layout, while onBindView looks up the title and icon in whatever view it is given
 * and applies mTitle and mbChecked. Callers change state through setCheckedEx, which requests a
 * rebind via notifyChanged, or through updateTitle, which writes straight into the last bound
 * title view; toggleCheckedEx changes the flag only.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;

/**
 * A single-choice row: a title beside a radio icon whose image follows mbChecked each time the row
 * view is bound.
 */
public class SFSelectPref extends Preference {

  /**
   * Root of the view inflated by onCreateView; it stays null until then and is what
   * getPreferenceFrameLayout returns.
   */
  private FrameLayout mfloPref = null;
  /**
   * Title view from the most recent create or bind; updateTitle writes through it when it is set.
   */
  private TextView mtvTitle = null;
  private ImageView mivCheck = null;
  private String mTitle = "";
  private boolean mbChecked = false;
  private boolean mbLandscape = false;
  private int mnWidth;
  private float mfDensity;
  
  public SFSelectPref(Context context, String title, boolean bChecked, boolean landscape, int nWidth, float fDensity) {
    super(context);
    mTitle = title;
    mbChecked	   = bChecked;
    mbLandscape = landscape;
    mnWidth = nWidth;
    mfDensity = fDensity;
  }
  
  /**
   * notifyChanged makes the list rebind this row, and onBindView then picks the selected or plain
   * radio drawable from the new flag.
   */
  public void setCheckedEx(boolean bChecked) {
    mbChecked = bChecked;
    notifyChanged();
  }
  
  /**
   * Only flips the flag. Unlike setCheckedEx it does not call notifyChanged, so this call does not
   * refresh the icon until the row is bound again.
   */
  public void toggleCheckedEx(){
    mbChecked = !mbChecked;
  }
  
  public boolean getCheckedEx(){
    return mbChecked;
  }
  
  /**
   * Writes the text into the last bound title view at once instead of waiting for a rebind. Before
   * any view exists only the field changes, and the next bind shows it.
   */
  public void updateTitle(String title){
    mTitle = title;
    if(mtvTitle != null){
      mtvTitle.setText(mTitle);
    }
  }
  
  public FrameLayout getPreferenceFrameLayout(){
    return mfloPref;
  }
  
  @Override
  protected View onCreateView(ViewGroup parent) {
    SocialPrinterSingleton app = SocialPrinterSingleton.getInstance();
    float DUI_RATIO = app.DUI_RATIO;
    // Sizes are fixed pixel values divided by DUI_RATIO; with a ratio of 0.5 the row is 136 px
    // tall and the icon box is 58 px square.
    int nPrefH = Math.round(68 / DUI_RATIO);
    int nImageWH = Math.round(29 / DUI_RATIO);
    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if(mInflater != null){
      mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_select, parent, false);
      if(mfloPref != null){
        FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
        FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
        floPrms_Height.height = nPrefH;
        fLayout.setLayoutParams(floPrms_Height);
        
        mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
        FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams)mtvTitle.getLayoutParams();
        mtvTitle.setLayoutParams(floPrm);
        mtvTitle.setPadding(Math.round(25/DUI_RATIO), Math.round(25/DUI_RATIO), 0, 0);
        // setTextSize(float) takes scaled pixels, so dividing by mfDensity makes the text about
        // 18/DUI_RATIO pixels high at the default font scale.
        mtvTitle.setTextSize(18/DUI_RATIO/mfDensity);
        mtvTitle.setTextColor(0xFF3E3A39);
        
        FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(R.id.pref_check_pd);
        FrameLayout.LayoutParams floPrmCheck = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
        floPrmCheck.rightMargin = Math.round(25/DUI_RATIO);
        floPrmCheck.topMargin = Math.round(20/DUI_RATIO);
        fLayout1.setLayoutParams(floPrmCheck);
        
        FrameLayout fLayout2 = (FrameLayout)mfloPref.findViewById(R.id.pref_check_bg);
        FrameLayout.LayoutParams floPrms_Check = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
        floPrms_Check.width = nImageWH;
        floPrms_Check.height = nImageWH;
        fLayout2.setLayoutParams(floPrms_Check);
        
        mivCheck = (ImageView)mfloPref.findViewById(R.id.pref_check);
        // Sets the icon from the current flag; onBindView applies the same choice again to the
        // view it receives.
        mivCheck.setBackgroundResource(mbChecked ? R.drawable.ic_radio_sel : R.drawable.ic_radio);
      }
    }
    return mfloPref;
  }
  
  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    // The references come from the view being bound, which need not be the view this instance
    // inflated.
    mtvTitle = (TextView)view.findViewById(R.id.pref_title);
    mivCheck = (ImageView)view.findViewById(R.id.pref_check);
    if(mtvTitle != null){
      mtvTitle.setText(mTitle);
    }
    if(mivCheck != null){
      mivCheck.setBackgroundResource(mbChecked ? R.drawable.ic_radio_sel : R.drawable.ic_radio);
    }
  }
}
