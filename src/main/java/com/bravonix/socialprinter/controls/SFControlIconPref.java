/*
 * Builds a settings row holding four tappable tiles, for exit, nozzle check, head cleaning and
 * paper feed, and turns each tap into a broadcast. onCreateView inflates the row layout, sizes
 * every frame from design-pixel constants divided by the shared DUI_RATIO, places the tiles side
 * by side by left margin alone, and adds an icon and a centred label to each. Each tile's touch
 * listener shows its pressed icon on down and restores it on cancel or up. On up it also sends the
 * Intent made in that call, with a "type" extra naming the tile's print command. setViewShow can
 * then hide or show the white background strip.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameDefine;

public class SFControlIconPref extends Preference {

	/**
	 * Root row view from the latest onCreateView; it stays null until then, and
	 * getPreferenceFrameLayout returns it as is.
	 */
	private FrameLayout mfloPref                    = null;
 
	private boolean     mbLandscape     			= false;
	private int         mnPageType      			= 0;
	
    private int   		mValue;
    private Context 	mContext;
	
    private int     	mnWidth;
    private float   	mfDensity;
    
    /**
     * Background strip that setViewShow toggles; setViewShow does nothing while this is still
     * null.
     */
    private FrameLayout mFLayoutBg 		= null;
    private FrameLayout mFFinishLayout 		= null;
    private FrameLayout mFNozzleCheckLayout 		= null;
    private FrameLayout mFHeadCleaningLayoutBg 		= null;
    private FrameLayout mFPaperFeedLayoutBg 		= null;

    
    /**
     * Tile icons that the touch listeners swap between the pressed and normal drawables.
     */
    private ImageView	mivFinishImage = null;
    private ImageView	mivNozzleCheckImage = null;
    private ImageView	mivHeadCleaningImage = null;
    private ImageView	mivPaperFeedImage = null;
    
    
    
    /**
     * Keeps the context for creating child views and sending broadcasts, and the screen density
     * used to convert label text sizes.
     */
    public SFControlIconPref(Context context, int nValue, boolean bLandscape, int nWidth, float fDensity) {
        super(context);
        mContext	= context;
        mValue		= nValue;
        mbLandscape = bLandscape;
        mnWidth		= nWidth;
        mfDensity	= fDensity;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
    	
    	// Every size below is a design-pixel value divided by this ratio and rounded; with a ratio
    	// of 1.5 the row height 158 becomes 105 and the tile width 122 becomes 81.
    	float DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;
    	int nPrefH = Math.round(158/DUI_RATIO);
    	int nRLeftOffset = Math.round(9/DUI_RATIO);
    	int nRLeftMargin = Math.round(3/DUI_RATIO);
    	int nTopMargin = Math.round(16/DUI_RATIO);
    	int nImageIconWH = Math.round(50/DUI_RATIO);
    	int nTextW = Math.round(122/DUI_RATIO);
    	int nTextH = Math.round(37/DUI_RATIO);
    	int nFLayoutW = Math.round(122/DUI_RATIO);
    	int nFLayoutH = Math.round(148/DUI_RATIO);
    	
    	LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the method returns the previous row view, which is null on a first
        // call.
        if (mInflater == null)  return mfloPref;
       
        mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_control_icon, parent, false);
        // One Intent is shared by all four tiles; each release overwrites its "type" extra before
        // sending, so a broadcast carries only the tapped tile's command.
        final Intent intent = new Intent ("bravonix.prefdevview.ACTION_CONTROL_DEVICE_IC");
        if(null != mfloPref){
        	
        	mFLayoutBg 		= (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
            // The message image above sits 18 down with height 21, so it ends at 39, exactly where
            // this strip begins.
            FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams)mFLayoutBg.getLayoutParams();
            prms.height = nPrefH;
            prms.topMargin = Math.round(39/DUI_RATIO);
            mFLayoutBg.setLayoutParams(prms);
            mFLayoutBg.setBackgroundColor(Color.WHITE);
            
            FrameLayout mFLayoutTopLine 		= (FrameLayout) mfloPref.findViewById(R.id.flo_top_line);
            FrameLayout.LayoutParams prms_1 = (FrameLayout.LayoutParams)mFLayoutTopLine.getLayoutParams();
            // A 1-unit divider is rounded too, so it is 1 pixel for ratios above 2/3 up to 2 and
            // drops to 0 pixels once DUI_RATIO exceeds 2.
            prms_1.height = Math.round(1/DUI_RATIO);
            mFLayoutTopLine.setLayoutParams(prms_1);
            mFLayoutTopLine.setBackgroundColor(0xffaeaeae);
            
            
            FrameLayout mFLayoutTopMsg 		= (FrameLayout) mfloPref.findViewById(R.id.flo_top_msg);
            FrameLayout.LayoutParams prms_2 = (FrameLayout.LayoutParams)mFLayoutTopMsg.getLayoutParams();
            prms_2.width = Math.round(272/DUI_RATIO);
            prms_2.height = Math.round(21/DUI_RATIO);
            prms_2.setMargins(Math.round(182/DUI_RATIO), Math.round(18/DUI_RATIO), 0, 0);
            mFLayoutTopMsg.setLayoutParams(prms_2);
            mFLayoutTopMsg.setBackgroundResource(R.drawable.setting_printer_text);
	    	
            
            
            mFFinishLayout 		= (FrameLayout) mfloPref.findViewById(R.id.flo_image_text_00);
            FrameLayout.LayoutParams prms_3 = (FrameLayout.LayoutParams)mFFinishLayout.getLayoutParams();
            prms_3.height = nFLayoutH;
            prms_3.width = nFLayoutW;
            // Tile k starts at offset + k × (width + gap); with ratio 1.5 that puts the four tiles
            // at 6, 89, 172 and 255 pixels.
            prms_3.setMargins(nRLeftOffset, 0, 0, 0);
            mFFinishLayout.setLayoutParams(prms_3);
            mFFinishLayout.setBackgroundColor(Color.WHITE);
            
            // Returning true consumes the down event, so this tile keeps receiving the rest of the
            // gesture; the broadcast goes out on up wherever the finger is lifted, since no bounds
            // check is made, and cancel only restores the icon.
            mFFinishLayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int action = event.getAction();
					// Move and pointer events match no branch and leave the icon as it is.
					if(MotionEvent.ACTION_DOWN == action){
						// mivFinishImage is assigned just below; the listener only reads it once a
						// touch arrives, after this method has returned.
						mivFinishImage.setBackgroundResource(R.drawable.ic_exit_sel);
					}
					else if(MotionEvent.ACTION_CANCEL == action ){
						mivFinishImage.setBackgroundResource(R.drawable.ic_exit);
					}
					else if(MotionEvent.ACTION_UP == action){
						mivFinishImage.setBackgroundResource(R.drawable.ic_exit);
						intent.putExtra("type", YouFrameDefine.PRINTCMD_EXIT);
						// sendBroadcast returns at once; receivers of the action get only the
						// "type" extra to tell the tiles apart.
						mContext.sendBroadcast(intent);
					}
					
					return true;
				}
            });
            mivFinishImage = new ImageView(mContext);
            FrameLayout.LayoutParams floPrms_1 = new FrameLayout.LayoutParams(nImageIconWH, nImageIconWH);
            // Left margin 36 plus icon 50 plus 36 equals the tile width 122, so the icon is
            // centred horizontally in its tile.
            floPrms_1.leftMargin = Math.round(36/DUI_RATIO);
            floPrms_1.topMargin = nTopMargin;
            mFFinishLayout.addView(mivFinishImage, floPrms_1);
            mivFinishImage.setBackgroundResource(R.drawable.ic_exit);
            
            TextView mtvFinishText = new TextView(mContext);
            // The label spans the full tile width, so Gravity.CENTER centres the text across the
            // tile.
            FrameLayout.LayoutParams floPrms_2 = new FrameLayout.LayoutParams(nTextW, nTextH);
            // The label sits under the icon with a 21-unit gap: with ratio 1.5 that is 11 + 33 +
            // 14 = 58 pixels from the tile top.
            floPrms_2.topMargin = nTopMargin+nImageIconWH + Math.round(21/DUI_RATIO);
            mFFinishLayout.addView(mtvFinishText,floPrms_2);
            mtvFinishText.setText(R.string.file_select_button_exit);
            mtvFinishText.setTextColor(0xff3e3a39);
            mtvFinishText.setGravity(Gravity.CENTER);
            // setTextSize takes scaled pixels, so dividing the pixel size by density makes the
            // label render at about 18/DUI_RATIO pixels at the default font scale.
            mtvFinishText.setTextSize(18f/DUI_RATIO/mfDensity);
            
            
            // Nozzle check, head cleaning and paper feed repeat the first tile's pattern and
            // differ only in drawables, label, left margin and the command put in the extra.
            mFNozzleCheckLayout 		= (FrameLayout) mfloPref.findViewById(R.id.flo_image_text_01);
            FrameLayout.LayoutParams prms_4 = (FrameLayout.LayoutParams)mFNozzleCheckLayout.getLayoutParams();
            prms_4.height = nFLayoutH;
            prms_4.width = nFLayoutW;
            prms_4.setMargins(nRLeftOffset + nFLayoutW +nRLeftMargin, 0, 0, 0);
            mFNozzleCheckLayout.setLayoutParams(prms_4);
            mFNozzleCheckLayout.setBackgroundColor(Color.WHITE);
            
            mFNozzleCheckLayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int action = event.getAction();
					if(MotionEvent.ACTION_DOWN == action){
						mivNozzleCheckImage.setBackgroundResource(R.drawable.ic_nozzle_check_sel);
					}
					else if(MotionEvent.ACTION_CANCEL == action ){
						mivNozzleCheckImage.setBackgroundResource(R.drawable.ic_nozzle_check);
					}
					else if(MotionEvent.ACTION_UP == action){
						mivNozzleCheckImage.setBackgroundResource(R.drawable.ic_nozzle_check);
						intent.putExtra("type", YouFrameDefine.PRINTCMD_NOZZLE_CHECK);
						mContext.sendBroadcast(intent);
					}
					
					return true;
				}
            });
            
            mivNozzleCheckImage = new ImageView(mContext);
            FrameLayout.LayoutParams floPrms_3 = new FrameLayout.LayoutParams(nImageIconWH, nImageIconWH);
            floPrms_3.leftMargin = Math.round(36/DUI_RATIO);
            floPrms_3.topMargin = nTopMargin;
            mFNozzleCheckLayout.addView(mivNozzleCheckImage, floPrms_3);
            mivNozzleCheckImage.setBackgroundResource(R.drawable.ic_nozzle_check);
            
            TextView mtvNozzleCheckText = new TextView(mContext);
            FrameLayout.LayoutParams floPrms_4 = new FrameLayout.LayoutParams(nTextW, nTextH);
            floPrms_4.topMargin = nTopMargin+nImageIconWH + Math.round(21/DUI_RATIO);
            mFNozzleCheckLayout.addView(mtvNozzleCheckText,floPrms_4);
            mtvNozzleCheckText.setText(R.string.setting_buttom_nozzle_check);
            mtvNozzleCheckText.setTextColor(0xff3e3a39);
            mtvNozzleCheckText.setGravity(Gravity.CENTER);
            mtvNozzleCheckText.setTextSize(18f/DUI_RATIO/mfDensity);
            
            
            
            mFHeadCleaningLayoutBg 		= (FrameLayout) mfloPref.findViewById(R.id.flo_image_text_02);
            FrameLayout.LayoutParams prms_5 = (FrameLayout.LayoutParams)mFHeadCleaningLayoutBg.getLayoutParams();
            prms_5.height = nFLayoutH;
            prms_5.width = nFLayoutW;
            prms_5.setMargins(nRLeftOffset + (nFLayoutW+nRLeftMargin)*2, 0, 0, 0);
            mFHeadCleaningLayoutBg.setLayoutParams(prms_5);
            mFHeadCleaningLayoutBg.setBackgroundColor(Color.WHITE);
            
            mFHeadCleaningLayoutBg.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int action = event.getAction();
					if(MotionEvent.ACTION_DOWN == action){
						mivHeadCleaningImage.setBackgroundResource(R.drawable.ic_head_cleaning_sel);
					}
					else if(MotionEvent.ACTION_CANCEL == action ){
						mivHeadCleaningImage.setBackgroundResource(R.drawable.ic_head_cleaning);
					}
					else if(MotionEvent.ACTION_UP == action){
						mivHeadCleaningImage.setBackgroundResource(R.drawable.ic_head_cleaning);
						intent.putExtra("type", YouFrameDefine.PRINTCMD_HEAD_CLEANING);
						mContext.sendBroadcast(intent);
					}
					
					return true;
				}
            });
            mivHeadCleaningImage = new ImageView(mContext);
            FrameLayout.LayoutParams floPrms_5 = new FrameLayout.LayoutParams(nImageIconWH, nImageIconWH);
            floPrms_5.leftMargin = Math.round(36/DUI_RATIO);
            floPrms_5.topMargin = nTopMargin;
            mFHeadCleaningLayoutBg.addView(mivHeadCleaningImage, floPrms_5);
            mivHeadCleaningImage.setBackgroundResource(R.drawable.ic_head_cleaning);
    
            TextView mtvHeadCleaningText = new TextView(mContext);
            FrameLayout.LayoutParams floPrms_6 = new FrameLayout.LayoutParams(nTextW, nTextH);
            floPrms_6.topMargin = nTopMargin+nImageIconWH + Math.round(21/DUI_RATIO);
            mFHeadCleaningLayoutBg.addView(mtvHeadCleaningText,floPrms_6);
            mtvHeadCleaningText.setText(R.string.setting_buttom_head_cleaning);
            mtvHeadCleaningText.setTextColor(0xff3e3a39);
            mtvHeadCleaningText.setGravity(Gravity.CENTER);
            mtvHeadCleaningText.setTextSize(18f/DUI_RATIO/mfDensity);
            
            
            mFPaperFeedLayoutBg 		= (FrameLayout) mfloPref.findViewById(R.id.flo_image_text_03);
            FrameLayout.LayoutParams prms_6 = (FrameLayout.LayoutParams)mFPaperFeedLayoutBg.getLayoutParams();
            prms_6.height = nFLayoutH;
            prms_6.width = nFLayoutW;
            prms_6.setMargins(nRLeftOffset + (nFLayoutW+nRLeftMargin)*3, 0, 0, 0);
            mFPaperFeedLayoutBg.setLayoutParams(prms_6);
            mFPaperFeedLayoutBg.setBackgroundColor(Color.WHITE);
            
            mFPaperFeedLayoutBg.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int action = event.getAction();
					if(MotionEvent.ACTION_DOWN == action){
						mivPaperFeedImage.setBackgroundResource(R.drawable.ic_paper_feed_sel);
					}
					else if(MotionEvent.ACTION_CANCEL == action ){
						mivPaperFeedImage.setBackgroundResource(R.drawable.ic_paper_feed);
					}
					else if(MotionEvent.ACTION_UP == action){
						mivPaperFeedImage.setBackgroundResource(R.drawable.ic_paper_feed);
						intent.putExtra("type", YouFrameDefine.PRINTCMD_PATER_FEED);
						mContext.sendBroadcast(intent);
					}
					
					return true;
				}
            });
            
            mivPaperFeedImage = new ImageView(mContext);
            FrameLayout.LayoutParams floPrms_7 = new FrameLayout.LayoutParams(nImageIconWH, nImageIconWH);
            floPrms_7.leftMargin = Math.round(36/DUI_RATIO);
            floPrms_7.topMargin = nTopMargin;
            mFPaperFeedLayoutBg.addView(mivPaperFeedImage, floPrms_7);
            mivPaperFeedImage.setBackgroundResource(R.drawable.ic_paper_feed);
            
            TextView mtvPaperFeedText = new TextView(mContext);
            FrameLayout.LayoutParams floPrms_8 = new FrameLayout.LayoutParams(nTextW, nTextH);
            floPrms_8.topMargin = nTopMargin+nImageIconWH + Math.round(21/DUI_RATIO);
            mFPaperFeedLayoutBg.addView(mtvPaperFeedText,floPrms_8);
            mtvPaperFeedText.setText(R.string.setting_buttom_pater_feed);
            mtvPaperFeedText.setTextColor(0xff3e3a39);
            mtvPaperFeedText.setGravity(Gravity.CENTER);
            mtvPaperFeedText.setTextSize(18f/DUI_RATIO/mfDensity);
        }
        // Returned even when the layout gave no view, so the framework gets the same root that
        // getPreferenceFrameLayout hands out.
        return mfloPref;
    }
    
    public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
    
    /**
     * GONE also removes the strip's space from the layout; before onCreateView has run the call
     * has no effect.
     */
    public void setViewShow( boolean bShow) {
    	if(null != mFLayoutBg){
    		mFLayoutBg.setVisibility(bShow? View.VISIBLE : View.GONE);
    	}
	}
}
