/*
 * Supplies a single-choice list of font file names and draws each row's label in the font it
 * names. The constructor copies scaling factors from the app-wide singleton once, so later changes
 * there do not reach an existing adapter. getView resolves each name to a path through the
 * singleton, loads a Typeface from it, and sizes the text by the copied factors. Recycled rows are
 * rebound rather than inflated again.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.util.ArrayList;

public class FontSelectAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Held by reference as passed in, so edits the caller makes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<String> marFont = null;
    private String mFontFolder = null;

    // 通用補正
    private float DUI_RATIO = 1.0f;
    private float DUI_RATIO_SCR = 1.0f;
    private float DUI_RATIO_SCRDPI = 1.0f;
    private float mfDensity;


    public FontSelectAdapter(Context context, ArrayList<String> arFont, String fontFolder) {

        // 通用補正
        SocialPrinterSingleton singleton = SocialPrinterSingleton.getInstance();
        DUI_RATIO = singleton.DUI_RATIO;
        DUI_RATIO_SCR = singleton.DUI_RATIO_SCR;
        DUI_RATIO_SCRDPI = singleton.DUI_RATIO_SCRDPI;
        mfDensity = singleton.DUI_DENSITY;

        mContext = context;
        marFont = arFont;
        mFontFolder = fontFolder;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return marFont == null ? 0 : marFont.size();
    }

    @Override
    public Object getItem(int i) {
        // Null list or out-of-range positions give null instead of throwing.
        return (marFont != null && i >= 0 && i < marFont.size()) ? marFont.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids stay stable only while the list order does.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // The platform single-choice row holds its label in android.R.id.text1, which is read
            // below.
            v = inflater.inflate(android.R.layout.select_dialog_singlechoice, viewGroup, false);
        }

        if (v != null) {
            CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);

            String fontName = marFont.get(i);
            String path = SocialPrinterSingleton.getInstance().getExistingFontPath(fontName);
            // A missing or unreadable font file is only logged, and the row keeps its previous
            // typeface, so one bad font doesn't break the list.
            try {
                // 字型
                Typeface tface = Typeface.createFromFile(path);
                tv.setTypeface(tface);
            } catch (Exception e) {
                DebugLog.elog(e.toString());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tv.setTextColor(0xFF646464);
            } else {
                tv.setTextColor(0xFFFFFFFF);
            }
            tv.setText(YouFrameUtils.getFilenameNoExt(fontName));

            // Size is 20 divided by ratio and density, then rounded; e.g. ratio 1 and density 2
            // give 10, which setTextSize takes as sp.
            tv.setTextSize(Math.round(20.0f / DUI_RATIO / mfDensity));

            {
                // 圖示
                String rscname = "btn_radio_holo_light";
                // Looks up the holo radio drawable by name at runtime; getIdentifier returns 0
                // when the name is not found.
                int id = Resources.getSystem().getIdentifier(rscname, "drawable", "android");
                tv.setCheckMarkDrawable(id);
            }
        }
        return (v);
    }
}
