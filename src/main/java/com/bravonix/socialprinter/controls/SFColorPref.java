/*
 * A Preference row that shows a title and a color swatch in one of two modes. In plain mode the
 * swatch image's background is the parsed color. After applyFontBgSpanColor, which nothing shown
 * turns back off, a text mode puts a generated "SNS" label in the swatch, drawn in that color,
 * sized for mnFontHeight with the given font, over a background color and an optional highlight
 * span. onCreateView computes every size from the singleton's DUI_RATIO, mnFontHeight included.
 * onBindView finds the views again and reruns applyBackgroundColor, which rebuilds the label each
 * time.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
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
import com.jallabex.youframe.utils.YouFrameFontUtils;
import com.jallabex.youframe.utils.YouFrameUtils;

public class SFColorPref extends Preference {
    private Context mContext = null;
    private FrameLayout mfloPref = null;

    private TextView mtvTitle = null;
    private ImageView mivColor = null;
    private ImageView mivArrow = null;

    private boolean mbLandscape = false;

    private String mTitle = "";
    private boolean mbNeedArrow = true;
    /**
     * When true the title gets a five-space indent; this is applied at bind and in updateTitle.
     */
    private boolean mbIsColorShadow = false;
    private boolean mBottomLine = false;

    private FrameLayout mfloColorBg = null;
    private TextView mtvFontClr = null;

    /**
     * Target label height in pixels, set by onCreateView and 0 before it runs.
     */
    private int mnFontHeight = 0;

    /**
     * Switches applyBackgroundColor into text mode; only applyFontBgSpanColor sets it.
     */
    private boolean mbFontColor = false;
    /**
     * Swatch background in plain mode, label text color in text mode.
     */
    private int mnColor = 0;
    private int mnBgClr = 0;
    private int mnSpanClr = 0;
    private String mFontPath = null;

    private int mnWidth;
    private float mfDensity;

    public SFColorPref(Context context, String sTitle, String value, boolean needArrow, boolean landscape, int w, float density, boolean bottomline) {
        super(context);
        mContext = context;
        mTitle = sTitle;

        mbNeedArrow = needArrow;
        mbLandscape = landscape;
        mnWidth = w;
        mfDensity = density;
        mBottomLine = bottomline;

        // Parsed once here; applyNewData replaces it later.
        mnColor = YouFrameUtils.parseColor(value);
    }

    public void setSubColorTitle(Boolean bset) {
        this.mbIsColorShadow = bset;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        float DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;
        int nPrefH = Math.round(68.0f / DUI_RATIO);
        int mgnLR = Math.round(25.0f / DUI_RATIO);
        int mgnT = Math.round(25.0f / DUI_RATIO);
        int pad = Math.round(3.0f / DUI_RATIO);
        // The outer swatch box is the inner size plus a pad on each side; e.g. ratio 1 gives pad
        // 3, height 38 + 6 = 44 and width 109 + 6 = 115.
        int nImgH = Math.round(38.0f / DUI_RATIO) + pad * 2;
        int nImgW = Math.round(108.9f / DUI_RATIO) + pad * 2;

        mBottomLine = false;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mfloPref = (FrameLayout) inflater.inflate(R.layout.pref_text_color, parent, false);

        // 背景區塊
        FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
        FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
        floPrm.height = nPrefH;
        fLayout.setLayoutParams(floPrm);
        fLayout.setBackgroundColor(YouFrameDefine.PREFERENCE_BG_COLOR_WHITE);

        // 標題
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams) mtvTitle.getLayoutParams();
        floPrm1.leftMargin = mgnLR;
        // The title takes half the given width minus its left margin; e.g. width 1080 at ratio 1
        // gives 540 - 25 = 515 px.
        floPrm1.width = mnWidth / 2 - mgnLR;
        mtvTitle.setLayoutParams(floPrm1);
        mtvTitle.setTextSize(18.0f / DUI_RATIO / mfDensity);
        mtvTitle.setTextColor(0xFF03A9F4);
        mtvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);


        // 顏色
        mivColor = (ImageView) mfloPref.findViewById(R.id.pref_imgvalue);
        {
            FrameLayout fLayout1 = (FrameLayout) mfloPref.findViewById(R.id.pref_bg_imgvalue_pd);
            fLayout1.setPadding(0, mgnT / 2, mgnLR, 0);

            FrameLayout fLayout2 = (FrameLayout) mfloPref.findViewById(R.id.pref_bg_imgvalue_bg);
            FrameLayout.LayoutParams floPrm2 = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
            floPrm2.width = nImgW;
            floPrm2.height = nImgH;
            fLayout2.setLayoutParams(floPrm2);
        }
        {
            FrameLayout fLayout3 = (FrameLayout) mfloPref.findViewById(R.id.pref_imgvalue_pd);
            // One pad more than the outer box's padding, so the inner box sits inset by pad and
            // leaves a pad-wide frame around it.
            fLayout3.setPadding(0, mgnT / 2 + pad, mgnLR + pad, 0);

            FrameLayout fLayout4 = (FrameLayout) mfloPref.findViewById(R.id.pref_imgvalue_bg);
            FrameLayout.LayoutParams floPrm3 = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
            // The inner box is the outer size minus both pads, 109 x 38 at ratio 1.
            floPrm3.width = nImgW - pad * 2;
            floPrm3.height = nImgH - pad * 2;
            fLayout4.setLayoutParams(floPrm3);
            // Kept so applyBackgroundColor can place the SNS label inside this box.
            mfloColorBg = fLayout4;

            // Leaves a pad above and below inside the inner box; at ratio 1 that is 44 - 12 = 32
            // px.
            mnFontHeight = nImgH - pad * 4;
        }

        // Must run after mfloColorBg and mnFontHeight are set above, because text mode reads both.
        applyBackgroundColor();


        // 直線
        FrameLayout fLayout2 = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom);
        FrameLayout.LayoutParams floPrm2 = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
        floPrm2.height = Math.round(1.0f / DUI_RATIO);
        floPrm2.gravity = Gravity.TOP;
        fLayout2.setLayoutParams(floPrm2);

        FrameLayout fLayout6 = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom_pd);
        if (!mBottomLine) {
            fLayout6.setVisibility(View.VISIBLE);
        }

        return (mfloPref);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        mtvTitle = (TextView) view.findViewById(R.id.pref_title);
        mivColor = (ImageView) view.findViewById(R.id.pref_imgvalue);

        mfloColorBg = (FrameLayout) view.findViewById(R.id.pref_imgvalue_bg);
        // Finds a label that an earlier applyBackgroundColor added to this view, by its id; null
        // when none was added.
        mtvFontClr = (TextView) view.findViewById(R.id.color_dur_frmlay_text_clr_value);

        if (null != mtvTitle) {
            if (this.mbIsColorShadow) {
                mtvTitle.setText("     " + mTitle);
            }
            if (!this.mbIsColorShadow) {
                mtvTitle.setText(mTitle);
            }
        }

        if (null != mivArrow) {
            mivArrow.setVisibility(View.VISIBLE);
        }


        // Reapplies colors to the views just found, so the bound view reflects the current mode
        // and colors.
        applyBackgroundColor();
    }

    public FrameLayout getPreferenceFrameLayout() {
        return mfloPref;
    }

    /**
     * Changes the shown title at once, without notifyChanged.
     */
    public void updateTitle(String value) {
        this.mTitle = value;
        if (null != mtvTitle) {
            if (this.mbIsColorShadow) {
                mtvTitle.setText("     " + mTitle);
            }
            if (!this.mbIsColorShadow) {
                mtvTitle.setText(mTitle);
            }
        }
    }

    /**
     * Only plain mode asks for a rebind; in text mode the new color appears at the next bind
     * caused by something else.
     */
    public void applyNewData(String ValueNew) {
        mnColor = YouFrameUtils.parseColor(ValueNew);
        if (!mbFontColor) {
            notifyChanged();
        }
    }

    /**
     * Scales size by longedge against a base of 1920 in landscape or 1080 in portrait, and adding
     * 0.5 before the cast rounds non-negative results half up; e.g. size 30, longedge 2560,
     * landscape: 30 * 2560 / 1920 = 40.
     */
    public int getCurrentVlaue(int size, int longedge) {
        int value;
        if (mbLandscape) {
            value = (int) ((float) size * (float) longedge / 1920f + 0.5f);
        } else {
            value = (int) ((float) size * (float) longedge / 1080f + 0.5f);
        }
        return value;
    }

    /**
     * Enters text mode and stores the colors and font path; with spNotifyChange false the swatch
     * only changes at the next bind.
     */
    public void applyFontBgSpanColor(int bgClr, int spanClr, String fontPath, boolean spNotifyChange) {
        mbFontColor = true;
        mnBgClr = bgClr;
        mnSpanClr = spanClr;
        mFontPath = fontPath;
        if (spNotifyChange) {
            notifyChanged();
        }
    }

    /**
     * Paints the swatch from the current fields onto whichever views were last created or bound;
     * each call in text mode replaces the label with a newly sized one.
     */
    private void applyBackgroundColor() {
        if (mbFontColor) {
            // 顯示 SNS

            if (mnColor == 0) {
                mnColor = 0xFF7D7D7D;
            }
            {
                // Removing the old label first keeps exactly one label in the box per call.
                if (null != mtvFontClr && null != mfloColorBg) {
                    mfloColorBg.removeView(mtvFontClr);
                    mtvFontClr = null;
                }
                if (null == mtvFontClr && null != mfloColorBg) {
                    mtvFontClr = new TextView(mContext);
                    // The id lets onBindView find this view again.
                    mtvFontClr.setId(R.id.color_dur_frmlay_text_clr_value);
                    mtvFontClr.setText("SNS");
                    mtvFontClr.setSingleLine(true);
                    // The pixel size is chosen to fit mnFontHeight with the given font, then
                    // converted to sp because setTextSize expects sp.
                    int fontsize = YouFrameFontUtils.findActualFontSize(
                            mnFontHeight,
                            mFontPath
                    );

                    mtvFontClr.setTextSize(YouFrameUtils.pixelsToSp(mContext, fontsize));
                    FrameLayout.LayoutParams floPrms = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                    );

                    mfloColorBg.addView(mtvFontClr, floPrms);
                }

                if (null != mtvFontClr) {
                    // Without a span, the inner box is made transparent and the swatch shows
                    // mnBgClr with alpha forced opaque; e.g. 0x00123456 becomes 0xFF123456.
                    if (mnSpanClr == 0) {
                        // 字型底色
                        if (null != mfloColorBg) {
                            mfloColorBg.setBackgroundColor(0x00FFFFFF);
                        }
                        // 色票底色
                        if (null != mivColor) {
                            mivColor.setBackgroundColor(0xFF000000 | mnBgClr & 0x00FFFFFF);
                        }

                    } else {
                        // With a span, the swatch uses mnBgClr as given, alpha included.
                        if (null != mivColor) {
                            mivColor.setBackgroundColor(mnBgClr);
                        }

                        Spannable span = new SpannableString("SNS");
                        span.setSpan(
                                new BackgroundColorSpan(mnSpanClr),
                                0,
                                span.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Replaces the plain text set when the label was built, adding a highlight
                        // in mnSpanClr over all three letters.
                        mtvFontClr.setText(span);
                    }

                    mtvFontClr.setTextColor(mnColor);

                }
            }

        } else {
            // Plain mode paints the parsed color directly on the swatch image.
            if (null != mivColor) {
                mivColor.setBackgroundColor(mnColor);
            }
        }
    }
}
