/*
 * A custom Preference row that shows a title, a value and an up or down arrow icon, with sizes
 * computed from the singleton's DUI_RATIO when the view is created. onCreateView inflates the
 * layout and sets dimensions, padding and colors. onBindView then finds the child views again and
 * writes the current title, value and arrow state into them. setUpdateValue and setArrowBtnUp
 * change the stored state, update the cached views directly and call notifyChanged so the list
 * rebinds. setArrowBtnUp touches the icon without a null check, so a view must have been created
 * or bound before it is called.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameDefine;

public class SFCategoryPref extends Preference {
    private Context mContext = null;
    private FrameLayout mfloPref = null;
    private TextView mtvTitle = null;
    private TextView mtvValue = null;
    private String mTitle = "";
    private String mValue = "";
    /**
     * True selects the up icon and false the down one; it is read on every create and bind.
     */
    private boolean mbArrowBtnUp = false;
    /**
     * When true, the arrow is made INVISIBLE, so it is hidden but still takes up its space in the
     * layout.
     */
    private boolean bShowArrowHide = false;

    private boolean mbLandscape = false;

    private FrameLayout mFLayoutBg = null;
    private ImageView mivIcon = null;

    private int mnWidth;
    private float mfDensity;


    /**
     * Only stores the arguments; no view exists until the framework calls onCreateView.
     */
    public SFCategoryPref(Context context, String strTitle, String strValue, int nWidth, float density, boolean bLandscape, boolean bbShowArrowHide) {
        super(context);
        mContext = context;
        mTitle = strTitle;
        mValue = strValue;

        mnWidth = nWidth;
        mfDensity = density;
        mbLandscape = bLandscape;
        bShowArrowHide = bbShowArrowHide;
    }

    public void setUpdateValue(String newValue) {
        mValue = newValue;
        // Before the first create or bind there is no value view, and the stored value is written
        // at the next bind instead.
        if (mtvValue != null) {
            mtvValue.setText(mValue);
        }
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        float DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;
        // Sizes shrink as DUI_RATIO grows; e.g. ratio 2 gives a 35 px row and a 15 px icon, since
        // 29 / 2 = 14.5 rounds up.
        int nPrefH = Math.round(70.0f / DUI_RATIO);
        int nImageWH = Math.round(29.0f / DUI_RATIO);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the parent's layout params are produced while the framework
        // attaches the view itself.
        mfloPref = (FrameLayout) inflater.inflate(R.layout.pref_control_category, parent, false);


        if (mfloPref != null) {
            // 背景區塊
            mFLayoutBg = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
            FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams) mFLayoutBg.getLayoutParams();
            floPrm.height = nPrefH;
            mFLayoutBg.setLayoutParams(floPrm);
            mFLayoutBg.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);

            // 上邊線
            FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_top);
            FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            // The top line is one unit thick: Math.round(0.5) is 1, so ratios up to 2 keep it,
            // while larger ratios round it to 0 px.
            floPrm1.height = Math.round(1.0f / DUI_RATIO);
            fLayout.setLayoutParams(floPrm1);
            fLayout.setBackgroundColor(0xFFAEAEAE);

            // 標題
            mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
            FrameLayout.LayoutParams floPrm2 = (FrameLayout.LayoutParams) mtvTitle.getLayoutParams();
            mtvTitle.setPadding(
                    Math.round(25.0f / DUI_RATIO),
                    Math.round(25.0f / DUI_RATIO),
                    0,
                    0);
            mtvTitle.setLayoutParams(floPrm2);
            // Passed as sp without rounding, unlike the list adapters, so fractional sizes are
            // kept.
            mtvTitle.setTextSize(18.0f / DUI_RATIO / mfDensity);
            mtvTitle.setTextColor(0xFF03A9F4);

            // 設定內容
            mtvValue = (TextView) mfloPref.findViewById(R.id.pref_value);
            FrameLayout.LayoutParams floPrm3 = (FrameLayout.LayoutParams) mtvValue.getLayoutParams();
            // Right padding reserves room for the arrow, 55 units plus the icon width, so the
            // value text stops before the icon; at ratio 1 that is 55 + 29 = 84 px.
            mtvValue.setPadding(
                    0,
                    Math.round(25.0f / DUI_RATIO),
                    Math.round(55.0f / DUI_RATIO) + nImageWH,
                    0);
            mtvValue.setLayoutParams(floPrm3);
            mtvValue.setTextSize(18.0f / DUI_RATIO / mfDensity);
            mtvValue.setTextColor(YouFrameDefine.PREFERENCE_TEXT_VALUE_COLOR);

            // 展開符號
            mivIcon = (ImageView) mfloPref.findViewById(R.id.pref_arrow);
            FrameLayout.LayoutParams floPrm4 = (FrameLayout.LayoutParams) mivIcon.getLayoutParams();
            floPrm4.width = nImageWH;
            floPrm4.height = nImageWH;
            floPrm4.rightMargin = Math.round(25.0f / DUI_RATIO);
            floPrm4.topMargin = Math.round(20.0f / DUI_RATIO);
            floPrm4.gravity = Gravity.RIGHT;
            if (!bShowArrowHide) {
                mivIcon.setVisibility(View.VISIBLE);
            } else {
                mivIcon.setVisibility(View.INVISIBLE);
            }
            // Set here as well as at bind, so a freshly created view already matches the stored
            // arrow state.
            mivIcon.setBackgroundResource(
                    mbArrowBtnUp ?
                            R.drawable.control_pref_iocn_up :
                            R.drawable.control_pref_iocn_down);
        }

        return (mfloPref);
    }

    @Override
    protected void onBindView(View view) {
        // The base bind runs first, then the stored fields overwrite the child views.
        super.onBindView(view);

        // The fields are re-read from the view being bound, so later updates reach the view
        // actually shown rather than the one last created here.
        mFLayoutBg = (FrameLayout) view.findViewById(R.id.flo_bg);
        mtvTitle = (TextView) view.findViewById(R.id.pref_title);
        mtvValue = (TextView) view.findViewById(R.id.pref_value);
        mivIcon = (ImageView) view.findViewById(R.id.pref_arrow);

        if (mtvTitle != null) {
            mtvTitle.setText(mTitle);
        }
        if (mtvValue != null) {
            mtvValue.setText(mValue);
        }
        if (mivIcon != null) {
            if (!bShowArrowHide) {
                mivIcon.setVisibility(View.VISIBLE);
            } else {
                mivIcon.setVisibility(View.INVISIBLE);
            }
            mivIcon.setBackgroundResource(
                    mbArrowBtnUp ?
                            R.drawable.control_pref_iocn_up :
                            R.drawable.control_pref_iocn_down);
        }
    }

    /**
     * Returns the view from the latest onCreateView: null before any creation, and possibly not
     * the view currently bound.
     */
    public FrameLayout getPreferenceFrameLayout() {
        return mfloPref;
    }

    public void setArrowBtnUp(boolean bArrowBtnUp) {
        mbArrowBtnUp = bArrowBtnUp;
        // Updates the cached icon at once, and notifyChanged then causes a rebind that applies the
        // same state again.
        mivIcon.setBackgroundResource(
                mbArrowBtnUp ?
                        R.drawable.control_pref_iocn_up :
                        R.drawable.control_pref_iocn_down);
        notifyChanged();
    }


}
