/*
 * Shows a settings row with a title, a thumbnail of an image file, and select and reset buttons.
 * onCreateView inflates the row and sizes its frames from design-pixel constants divided by
 * DUI_RATIO. It widens the right padding to make room for the reset button when the file exists,
 * and re-ids both buttons so the ids encode the row index and the action. onBindView re-reads the
 * title and image views from the view being bound and redraws them. applyNewData stores a new path
 * and lets the rebind reload it through applyBackgroundImage, which falls back to a default
 * drawable for an empty or missing file.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.youframe.utils.YouFrameUtils;

public class SFImgSelectPref extends Preference {

    private Context mContext                = null;
    /**
     * Row index packed into the button ids; ids stay distinct for values 0 to 4095.
     */
    private int     mnIndex                 = 0;

    private FrameLayout mfloPref              = null;
    private TextView    mtvTitle                = null;
    private ImageView	mivImage                  = null;
    private ImageView   mivArrow                = null;
	private boolean 	mbIsBg 					= false;
    
    private boolean     mbLandscape             = false;
    private String      mTitle                  = "";
    /**
     * When set, titles are shown with five leading spaces.
     */
    private boolean     mbIsColorShadow         = false;
    private boolean     mBottomLine 			= false;
    private String      mImgPath 				= "";
    /**
     * Target edge, in pixels, for the decoded thumbnail; passed as both width and height when
     * choosing a sample size.
     */
    private int			mnImageW				= 200;
    private boolean		mbPortrait				= false;

    private int         mnWidth;
    private float       mfDensity;
    
    public SFImgSelectPref(Context context, int nIndex, String title, String value,
			boolean bLandscape, int nWidth, float fDensity, boolean bIsBg, boolean bPortrait, boolean bottomLine) {
        super(context);

        mContext	   	= context;
        mnIndex			= nIndex;
        mTitle 			= title;
        mbIsBg 			= bIsBg;
        mbLandscape    	= bLandscape;
        mnWidth        	= nWidth;
        mfDensity      	= fDensity;
        mbPortrait		= bPortrait;
        mBottomLine		= bottomLine;

        mImgPath = value;

    }

    public void setSubColorTitle(Boolean bset) {
    	mbIsColorShadow = bset;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
    	float DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;
    	
    	int nPrefH 			= Math.round(105/DUI_RATIO); 
    	int mgnLR 			= Math.round(48/DUI_RATIO);
    	int mgnT 			= Math.round(28/DUI_RATIO);
    	int pad		 		= Math.round(6/DUI_RATIO);
    	// With ratio 1.5, pad is 4, so the outer image frame is 144 + 8 = 152 wide and 33 + 8 = 41
    	// high; the inner frame below drops the padding back to 144 by 33.
    	int nImgH			= Math.round(49/DUI_RATIO)+pad*2;
    	int nImgW			= Math.round(215.9f/DUI_RATIO)+pad*2;
    	int nResetWH		= Math.round(29/DUI_RATIO);
    	int nResetMgnL		= Math.round(15/DUI_RATIO);
    	
    	// Reset on each view creation whatever the constructor received; the bottom divider below
    	// is sized and coloured either way.
    	mBottomLine = false;
    	
    	LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_color_reset, parent, false);

        FrameLayout mfloBg = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
        FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams)mfloBg.getLayoutParams();
        prms.height = nPrefH;

        mfloBg.setLayoutParams(prms);
        mfloBg.setBackgroundColor(Color.WHITE);

        mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);

        FrameLayout.LayoutParams floTitle = (FrameLayout.LayoutParams)mtvTitle.getLayoutParams();
        floTitle.width  = Math.round(198/DUI_RATIO);
        mtvTitle.setPadding(Math.round(25/DUI_RATIO), Math.round(25/DUI_RATIO), 0, 0);
        mtvTitle.setLayoutParams(floTitle);
        mtvTitle.setTextSize(18f/DUI_RATIO/mfDensity);
    	mtvTitle.setTextColor(0xff03a9f4);

        mivImage = (ImageView)mfloPref.findViewById(R.id.pref_imgvalue);

        if(null!=mivImage){
        	mivImage.setScaleType(ScaleType.CENTER_CROP);
        }
        
        // Leave room for the reset button when an image is set
        int nRemoveMgnRight = 0; 
        // With ratio 1.5 the extra right room is 32/2 + 19 = 35, giving the shadow frame 32 + 35 +
        // 10 = 77 pixels of right padding with an image and 42 without.
        if(!YouFrameUtils.isEmpty(mImgPath) && YouFrameUtils.FileExists(mImgPath)){
        	nRemoveMgnRight = mgnLR/2 + nResetWH;
        }
        
        FrameLayout floImageValueShadow  = (FrameLayout)mfloPref.findViewById(R.id.pref_bg_imgvalue_pd);
        floImageValueShadow.setPadding(0, 
        		mgnT,
        		mgnLR+nRemoveMgnRight+nResetMgnL, 
        		0);
        // INVISIBLE keeps both frames in the layout, so their size still counts while nothing is
        // drawn.
        floImageValueShadow.setVisibility(View.INVISIBLE);

        FrameLayout floImageValueStroke  = (FrameLayout)mfloPref.findViewById(R.id.pref_bg_imgvalue_bg);
        FrameLayout.LayoutParams flo_s = (FrameLayout.LayoutParams)floImageValueStroke.getLayoutParams();
        flo_s.width		= nImgW;
        flo_s.height    = nImgH;
        floImageValueStroke.setLayoutParams(flo_s);
        floImageValueStroke.setVisibility(View.INVISIBLE);

        FrameLayout floImageValueSp  = (FrameLayout)mfloPref.findViewById(R.id.pref_imgvalue_pd);
        floImageValueSp.setPadding(0, 
        		mgnT+pad , 
        		pad+nRemoveMgnRight+mgnLR+nResetMgnL,  
        		0);

        FrameLayout floImageValueBg  = (FrameLayout)mfloPref.findViewById(R.id.pref_imgvalue_bg);
        FrameLayout.LayoutParams flo_m = (FrameLayout.LayoutParams)floImageValueBg.getLayoutParams();
        flo_m.width		= nImgW-(pad*2);
        flo_m.height    = nImgH-(pad*2);
        floImageValueBg.setLayoutParams(flo_m);
        floImageValueBg.setBackgroundResource(R.drawable.tmplt_top_logo_bg);

        FrameLayout floImgSelectPd = (FrameLayout)mfloPref.findViewById(R.id.flo_image_select_pd);

        // Button ids carry the preference index in bits 4 and up, the action in the low bits
        Button imgSelectBtn = (Button)mfloPref.findViewById(R.id.btn_img_select);
        if(imgSelectBtn!=null) {
            // For index 3 this gives 0x7fff0031 for select and 0x7fff0032 for reset; the new ids
            // replace the layout ids, so later lookups by the layout ids on this row no longer
            // find the buttons.
            imgSelectBtn.setId(0x7fff0000 | (mnIndex << 4) | 1 );
            imgSelectBtn.setBackgroundColor(Color.WHITE);
        }

        FrameLayout floImgResetPd = (FrameLayout)mfloPref.findViewById(R.id.flo_image_reset_pd);
        floImgResetPd.setPadding(0, 
        		Math.round(38/DUI_RATIO) , 
        		Math.round(25/DUI_RATIO), 
        		0);
        
        FrameLayout floImageReset  = (FrameLayout)mfloPref.findViewById(R.id.flo_image_reset_bg);
        FrameLayout.LayoutParams flo_reset = (FrameLayout.LayoutParams)floImageReset.getLayoutParams();
        flo_reset.width		= nResetWH;
        flo_reset.height    = nResetWH;
        floImageReset.setLayoutParams(flo_reset);

        // Loads the image here as well as in onBindView, so a freshly inflated view gets its
        // thumbnail at once.
        applyBackgroundImage(mImgPath);

        Button imgResetBtn = (Button)mfloPref.findViewById(R.id.btn_img_reset);
        if(imgResetBtn!=null){
            imgResetBtn.setId(0x7fff0000 | (mnIndex << 4) | 2 );
        }
        
        FrameLayout flo_bottom = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom);
        FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)flo_bottom.getLayoutParams();
        floPrms_bar.height = Math.round(1/DUI_RATIO);
        flo_bottom.setLayoutParams(floPrms_bar);
        flo_bottom.setBackgroundColor(0xffaeaeae);
        
        
        return mfloPref;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Both fields are re-read from the view being bound. Later title and image updates then
        // reach that view instead of the one inflated last.
        mtvTitle = (TextView)view.findViewById(R.id.pref_title);
        mivImage = (ImageView)view.findViewById(R.id.pref_imgvalue);

        if (mtvTitle != null) {
            // The two checks are exclusive, so exactly one form of the title is set.
            if(mbIsColorShadow) {
                mtvTitle.setText("     " + mTitle);
            }
            if(!mbIsColorShadow) {
                mtvTitle.setText(mTitle);
            }

        }
        if (mivArrow != null) {
            mivArrow.setVisibility(View.VISIBLE);
        }

        applyBackgroundImage(mImgPath);
    }

    public FrameLayout getPreferenceFrameLayout() {
        return mfloPref;
    }

    public void updateTitle(String sztitle) {
        mTitle = sztitle;

        if(null != mtvTitle){
            if(mbIsColorShadow) {
                mtvTitle.setText("     " + mTitle);
            }
            if(!mbIsColorShadow) {
                mtvTitle.setText(mTitle);
            }
        }
    }
    
    public void applyNewData(String value) {
		
    	mImgPath = value;
		
		// notifyChanged makes the framework rebind the row, and onBindView then loads the new
		// path; the views are not touched here.
		notifyChanged();
	}
    
    /**
     * Scales a design value to the device width: it divides by a 1920 base in landscape and 1080
     * otherwise, then adds 0.5 before truncating to round. For 100 at width 1080, landscape gives
     * 56.25, which becomes 56, and portrait gives 100.
     */
    public int getCurrentVlaue(int dp, int device_w_px){
        int nValue = 0;

        if(mbLandscape){
            nValue = (int) (((float)dp*device_w_px/1920f)+0.5f);
        }
        else {
            nValue = (int) (((float)dp*device_w_px/1080f)+0.5f);
        }

        return nValue;
    }

    private void applyBackgroundImage( String mat_file_path ) {

        // Does nothing until a view has supplied mivImage.
        if( null != mivImage ) {
            Bitmap bitmap = null;

            // FileExists is checked as well as emptiness, so a path to a deleted file also shows
            // the default.
            if (YouFrameUtils.isEmpty(mat_file_path) || !YouFrameUtils.FileExists(mat_file_path)) {
            	int resourceID = R.drawable.tmplt_top_logo;
            	bitmap = BitmapFactory.decodeResource(mContext.getResources(),resourceID);
            } 
            else {
            	int orientation = YouFrameUtils.getExifOrientation(mat_file_path);

                // Decoding is subsampled toward a 200 by 200 target, with mnImageW used for both
                // edges, rather than loading the file at full size.
                int scale = YouFrameUtils.getImageSampleSize (mat_file_path, mnImageW, mnImageW, orientation);
                bitmap = YouFrameUtils.loadSafeBitmap(mat_file_path,scale,orientation); 
            }

			if (bitmap != null) {
				mivImage.setImageBitmap(bitmap);
			} else {
				// A failed decode clears the image instead of keeping whatever an earlier bind
				// showed.
				mivImage.setImageDrawable(null);
			}
        }
    }
}
