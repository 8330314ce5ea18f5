/*
 * Binds IDSelectData items into rows holding a thumbnail, a checkable title with a radio mark and
 * a subtitle, and tracks which rows are checked. Check state lives in a position-keyed sparse
 * array that getView reads on every bind. applyCheckChange writes that array and also updates a
 * row already on screen, found under its position, which getView stores as the row's view id. The
 * lookup uses the parent remembered from the latest getView, so it can only reach rows after at
 * least one bind.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.socialprinter.data.IDSelectData;
import com.jallabex.youframe.utils.YouFrameDefine;

import java.util.ArrayList;

public class IDSelectAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<IDSelectData> marIdData = null;
    private int mPopupType = 0;

    // 通用補正
    private float DUI_RATIO = 1.0f;
    private float DUI_RATIO_SCR = 1.0f;
    private float DUI_RATIO_SCRDPI = 1.0f;
    private float mfDensity;
    /**
     * Parent from the latest getView; while null, applyCheckChange only records the state.
     */
    private ViewGroup mParent = null;
    // The check state of each position, set through applyCheckChange and drawn at each bind.
    private SparseBooleanArray marChecked = new SparseBooleanArray();


    public IDSelectAdapter(Context context, ArrayList<IDSelectData> arIdData, int opt) {
        mContext = context;
        marIdData = arIdData;
        mPopupType = opt;

        // 通用補正 mfDensity
        SocialPrinterSingleton singleton = SocialPrinterSingleton.getInstance();
        // Scaling the ratio by 16/9 makes every text size below 9/16 of what the raw ratio would
        // give; e.g. raw ratio 1 becomes about 1.778.
        DUI_RATIO = singleton.DUI_RATIO * 16.0f / 9.0f;
        DUI_RATIO_SCR = singleton.DUI_RATIO_SCR;
        DUI_RATIO_SCRDPI = singleton.DUI_RATIO_SCRDPI;
        mfDensity = singleton.DUI_DENSITY;
    }

    @Override
    public int getCount() {
        return marIdData == null ? 0 : marIdData.size();
    }

    @Override
    public Object getItem(int i) {
        return (marIdData != null && i >= 0 && i < marIdData.size()) ? marIdData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        mParent = viewGroup;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // 版面
            v = inflater.inflate(R.layout.page_select_li, viewGroup, false);
        }

        if (v != null) {

            // Going through getItem turns a bad position into null data instead of an exception.
            IDSelectData data = (IDSelectData) getItem(i);

            // 縮圖
            ImageView iv = (ImageView) v.findViewById(R.id.id_select_thumb);
            if (iv != null && data != null) {
                iv.setVisibility(View.VISIBLE);
                // Loading is handed to the shared image loader with a placeholder resource id.
                SocialPrinterSingleton.getInstance().mImageLoader.get(data.thumb_url, iv, YouFrameDefine.PLACEHOLDER_ID_THUMB);
            }
            // 文字
            CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.id_select_text);
            // Null data leaves an empty title rather than failing at setText.
            String title = "";
            if (data != null) {
                title = data.item_title;
            }
            tv.setText(title);
            tv.setTextColor(0xFF646464);
            // E.g. raw ratio 1 and density 2: 42 / 1.778 / 2 is about 11.8, rounded to 12 sp.
            tv.setTextSize(Math.round(42.0f / DUI_RATIO / mfDensity));

            {
                // 圖示
                String rscname = "btn_radio_holo_light";
                int id = Resources.getSystem().getIdentifier(rscname, "drawable", "android");
                tv.setCheckMarkDrawable(id);
                // Unset positions read false, so rows start unchecked, and a recycled row takes
                // the state of its new position, not its old one.
                tv.setChecked(marChecked.get(i));

                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            // 說明
            TextView tvSub = (TextView) v.findViewById(R.id.id_sub_text);
            tvSub.setText(data.item_info);
            // Same scaling as the title; e.g. raw ratio 1 and density 2 give 36 / 1.778 / 2 =
            // 10.1, rounded to 10 sp.
            tvSub.setTextSize(Math.round(36.0f / DUI_RATIO / mfDensity));

            // Tags the row with its position so applyCheckChange can find it with findViewById; a
            // recycled row is retagged on each bind.
            v.setId(i);
        }
        return (v);
    }

    /**
     * nId is a list position. The state is kept for the position's next bind, and a row attached
     * to the parent at call time changes at once.
     */
    public void applyCheckChange(int nId, boolean bEnabled) {
        // Recorded first so the state survives even when the row is not on screen.
        marChecked.put(nId, bEnabled);
        if (mParent != null) {
            // When no row under the parent carries this id, the result is null and only the stored
            // state changes.
            View view = mParent.findViewById(nId);
            if (view != null) {
                CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.id_select_text);
                if (tv != null) {
                    tv.setChecked(bEnabled);
                }
            }
        }
    }
}
