/*
 * Builds a preference row that pairs a title and a numeric label with an SFVolumeSlideBar, and
 * keeps the chosen position in mnValue. onCreateView inflates the layout, sizes it from DUI_RATIO
 * and attaches a new bar whose listener writes each drag position back into mnValue, updates the
 * label and broadcasts the value. onBindView then restores the title, label and bar position from
 * the fields on whatever view is bound. applyNewData changes the position from outside and
 * requests a rebind.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameDefine;

public class SFSlidePref  extends Preference{
  
  private Context mContext = null;
  private FrameLayout mfloPref = null;
  private TextView mtvTitle = null;
  private TextView mtvValue = null;
  private SFVolumeSlideBar mVolumeSlideBar = null;
  
  private boolean mbLandscape = false;
  private String mTitle = "";
  
  private int mnValue;
  private int mnMax;
  private int mnWidth;
  private float mfDensity;

  public SFSlidePref(Context context, String title, int nPos, int nMax, boolean landscape, int width, float density) {
    super(context);
    mContext = context;
    mbLandscape = landscape;
    mTitle = title;
    mnValue = nPos;
    mnMax = nMax;
    mnWidth = width;
    mfDensity = density;
  }
  
  @Override
  protected View onCreateView(ViewGroup parent) {
    SocialPrinterSingleton app = SocialPrinterSingleton.getInstance();
    float DUI_RATIO = app.DUI_RATIO;
    int nPrefH = Math.round(70 / DUI_RATIO);
    
    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_volume, parent, false);
    
    FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
    FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    floPrm.height = nPrefH;
    fLayout.setLayoutParams(floPrm);
    fLayout.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);
    
    mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
    mtvTitle.setPadding(Math.round(25/DUI_RATIO), 0, 0, 0);
    mtvTitle.setTextSize(18/DUI_RATIO/mfDensity);
    mtvTitle.setTextColor(0xFF03A9F4);
    mtvTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    
    mtvValue = (TextView)mfloPref.findViewById(R.id.pref_txtvalue);
    mtvValue.setTextSize(18/DUI_RATIO/mfDensity);
    mtvValue.setTextColor(YouFrameDefine.PREFERENCE_CLR_VALUE_FONT);
    
    // keep the parent from stealing drags meant for the slide bar
    if(parent != null)
      parent.requestDisallowInterceptTouchEvent(true);
    
    FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(R.id.flo_seekbar);
    // The bar is as tall as the row and its width is a fixed fraction of mnWidth; the starting
    // position nPos is applied only after the bar exists.
    mVolumeSlideBar = new SFVolumeSlideBar(getContext(), Math.round(0.39166665f * mnWidth), nPrefH, mnMax);
    fLayout1.addView(mVolumeSlideBar);
    mVolumeSlideBar.setPos(mnValue);
    // This id lets onBindView find the bar again.
    mVolumeSlideBar.setId(R.id.d_value);
    mVolumeSlideBar.setCustomEventListener(new SFVolumeSlideBar.OnCustomEventListener() {
      
      @Override
      public void onEvent(int pos, boolean bUp){
        // This runs on every move and on release. The label follows the finger, but notifyChanged,
        // which rebinds and calls setPos with mnValue, fires only on release (bUp).
        mnValue = pos;
        setValueText(mnValue);
        if(bUp)
          notifyChanged();
        
        // The broadcast goes out on every event, moves included, and carries the position under
        // the extra key value.
        Intent intent = new Intent("youframe.intent.action.INTENT_PREF_SLIDE_CHANGE");
        intent.putExtra("value", mnValue);
        mContext.sendBroadcast(intent);
      }
    });
    
    FrameLayout fLayout2 = (FrameLayout)mfloPref.findViewById(R.id.flo_top);
    FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
    // A divider one DUI unit tall is pinned to the top of the row; for example, it is 2 px with a
    // ratio of 0.5.
    floPrm1.height = Math.round(1/DUI_RATIO);
    floPrm1.gravity = Gravity.TOP;
    fLayout2.setBackgroundColor(0xFFAEAEAE);
    fLayout2.setLayoutParams(floPrm1);
    return mfloPref;
  }
  
  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    mtvTitle = (TextView)view.findViewById(R.id.pref_title);
    mtvValue = (TextView)view.findViewById(R.id.pref_txtvalue);
    mVolumeSlideBar = (SFVolumeSlideBar)view.findViewById(R.id.d_value);    
    if(mtvTitle != null){
      mtvTitle.setText(mTitle);
    }
    setValueText(mnValue);
    
    if(mVolumeSlideBar != null){
      mVolumeSlideBar.setPos(mnValue);
    }
  }
  
  /**
   * Scales a value given for a 1920-wide landscape or 1080-wide portrait layout to resourceWidth,
   * rounding half up. For example, 100 at width 1440 in portrait gives 133.33 + 0.5, truncated to
   * 133.
   */
  public int getCurrentVlaue(int nAdjustValue, int resourceWidth){
    if(this.mbLandscape)
      return (int)((float)nAdjustValue * resourceWidth / 1920 + 0.5f);
    else
      return (int)((float)nAdjustValue * resourceWidth / 1080 + 0.5f);
  }
  
  public FrameLayout getPreferenceFrameLayout(){
    return mfloPref;
  }
  
  /**
   * Stores the new position and asks for a rebind, where onBindView moves the bar and rewrites the
   * label.
   */
  public void applyNewData(int pos, boolean bVal){
    mnValue = pos;
    notifyChanged();
  }
  
  /**
   * Shows the zero-based position as a multiple of ten, so position 0 reads 10 and position 9
   * reads 100. It does nothing while no label view is known.
   */
  private void setValueText(int pos){
    if(mtvValue != null)
      mtvValue.setText(Integer.toString((pos + 1) * 10));
  }
}
