/*
 * Builds a preference row with a title over a single-line value text, sized from DUI_RATIO and the
 * width passed in. onCreateView inflates and lays out the row, and onBindView writes mTitle and
 * mValue into whichever view is bound. Because of that, updateTitle and applyNewData only change
 * fields and call notifyChanged to get a rebind. setViewShow acts directly on the view this
 * instance inflated.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameDefine;

public class SFTextValuePref extends Preference {
  
  private FrameLayout mfloPref = null;
  private TextView mtvTitle = null;
  private TextView mtValue = null;

  private Context mContext;
  private boolean mbLandscape = false;
  private String mTitle = "";
  private String mValue = "";
  
  private boolean mbNeedArrow = true;
  private int mnWidth;
  private float mfDensity;
  
  public SFTextValuePref(Context context, String title, String value, boolean bNeedArrow, boolean landscape, int nWidth, float fDensity) {
    super(context);
    mContext = context;
    mTitle = title;
    mValue = value;
    mbNeedArrow = bNeedArrow;
    mbLandscape = landscape;
    mnWidth = nWidth;
    mfDensity = fDensity;
  }
  
  @Override
  protected View onCreateView(ViewGroup parent) {
    SocialPrinterSingleton app = SocialPrinterSingleton.getInstance();
    float DUI_RATIO = app.DUI_RATIO;
    int nPrefH = Math.round(68 / DUI_RATIO);
    // This is the shared side margin. With mnWidth 1080 and a ratio of 1, the title and value
    // boxes are each 1080 - 25 - 25 = 1030 px wide.
    int mgnLR = Math.round(25/DUI_RATIO);
    int mgnT = Math.round(12/DUI_RATIO);

    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_value, parent, false);
    
    FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
    FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    floPrm.height = nPrefH;
    fLayout.setLayoutParams(floPrm);
    fLayout.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);
    
    mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
    FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams)mtvTitle.getLayoutParams();
    floPrm1.leftMargin = mgnLR;
    floPrm1.topMargin = mgnT;
    floPrm1.width = mnWidth-mgnLR-mgnLR;
    mtvTitle.setLayoutParams(floPrm1);
    mtvTitle.setTextSize(18/DUI_RATIO/mfDensity);
    mtvTitle.setTextColor(0xFF3E3A39);
    
    FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(R.id.pref_txtvalue_pd);
    // Offsets the value box by the same 25-unit margin from the top and from the right edge.
    fLayout1.setPadding(0, mgnLR, mgnLR, 0);
    
    FrameLayout fLayout2 = (FrameLayout)mfloPref.findViewById(R.id.pref_txtvalue_bg);
    FrameLayout.LayoutParams floPrm2 = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
    floPrm2.width = mnWidth-mgnLR-mgnLR;
    fLayout2.setLayoutParams(floPrm2);
    
    mtValue = (TextView)mfloPref.findViewById(R.id.pref_txtvalue);
    mtValue.setTextSize(18/DUI_RATIO/mfDensity);
    mtValue.setTextColor(0xFF707070);
    mtValue.setEllipsize(TextUtils.TruncateAt.END);
    mtValue.setHintTextColor(0x3F646464);
    return mfloPref;
  }
  
  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    mtvTitle = (TextView)view.findViewById(R.id.pref_title);
    mtValue = (TextView)view.findViewById(R.id.pref_txtvalue);
    if(mtvTitle != null){
      mtvTitle.setText(mTitle);
    }
    mtValue.setText(mValue);
    // This colour replaces the 0xFF707070 set in onCreateView each time the row is bound.
    mtValue.setTextColor(YouFrameDefine.PREFERENCE_CLR_VALUE_FONT);
    mtValue.setSingleLine(true);
    mtValue.setEllipsize(TextUtils.TruncateAt.END);
  }
  
  public FrameLayout getPreferenceFrameLayout(){
    return mfloPref;
  }
  
  public void updateTitle(String title){
    mTitle = title;
    notifyChanged();
  }
  
  public void applyNewData(String newValue){
    mValue = newValue;
    notifyChanged();
  }
  
  /**
   * INVISIBLE keeps the row's space in the layout. Before onCreateView has run there is no view,
   * and the call does nothing.
   */
  public void setViewShow(boolean bVisible){
    if(mfloPref != null){
      mfloPref.setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
    }
  }
}
