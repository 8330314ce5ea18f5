/*
 * Holds the app-wide state of the social printer screens in one shared Application object: feed
 * search settings, template colours and font, display options, printer choice, print options, logo
 * path and password. Each setter stores its value in a field. When a screen is registered, the
 * setter also writes the value to the "socialprinter" shared preferences, and many getters read
 * that preference back with the field as the default. The main, setting and password activities
 * must be assigned to mMainView, mSettingView or mPasswordView, because getContext needs one of
 * them to reach preferences. loadSettingValue copies stored values into the fields in one pass.
 */
package com.jallabex.socialprinter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.google.android.apps.iosched.util.ImageLoader;
import com.jallabex.youframe.utils.YouFrameDefine;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.util.ArrayList;

public class SocialPrinterSingleton extends Application {
	/**
	 * Set by the constructor, so it points at the instance Android creates for the application;
	 * getInstance builds one itself only if none exists yet.
	 */
	private static SocialPrinterSingleton mInstance = null;
	/**
	 * Becomes true when any instance is constructed and is never reset in this class.
	 */
	private static boolean mbInited = false;

	/**
	 * Screen references used only by getContext to find a Context; a null here just makes
	 * getContext try the next screen.
	 */
	public SocialPrinterMainActivity	mMainView = null;
	public SocialPrinterSettingActivity mSettingView = null;
	public SocialPrinterPasswordActivity mPasswordView = null;

	public EPrintManager epManager;
	public EpsPrinter    epPrinter;
	public boolean           mbCertified = false;
	public boolean           mbSocialPrinterHw = false;    
	
	/**
	 * Print option defaults; loadSettingValue uses the same numbers as fallbacks when nothing is
	 * stored, and the paper getters return these fields without reading preferences.
	 */
	public int               mnPaperSize  = 15;
	public int               mnPaperType  = 11;
	public int               mnPrintQuality  = 2;
	public int               mnColorMode  = 0;
	
	public String            mTmpltFontType;
	public String            mLogoPath;

    public float         DUI_RATIO = 1;
    public float         DUI_RATIO_SCR = 1;	// current screen ratio
    public float         DUI_RATIO_SCRDPI = 1;	// current screen ratio DPI
    public float         DUI_DENSITY = 1;
    public int           DUI_WIDTH = 1080;
    public int           DUI_HEIGHT = 1920;
	public int           mnBaseW  = 1920;

	/**
	 * Default password, also the fallback getPassword uses when no "PassWord" entry is stored;
	 * loadSettingValue does not read the password.
	 */
	public String mPassword = "1234";
	/**
	 * Feed defaults; loadSettingValue repeats these values as its preference fallbacks.
	 */
	public int mnSearchType = 0;
	public String mSearchQuery = "starbuckskorea";
	public String mTimeLineId = "8358339";
	public int mnTmpltBgColor = 0;
	public int mnHashtagBgColor = 0;
	public int mnTmpltFontColor = 0;
	public int mnDisplayCount = 4;
	public int mnDisplayPriority = 5;
	/**
	 * Set to true by setSearchTypeIdx, setSearchQuery, setFontType and setTimeLineId, but only
	 * when a Context was available and the value was persisted; nothing in this class clears it.
	 */
	public boolean mbNeedDeleteThumb = false;
	public boolean mbSnsChanged = false;
	public boolean mbTmpltChanged = false;
	public boolean mbFinishAll = false;
	
	/**
	 * Second place getExistingFontPath looks for fonts; the file name is appended directly, so a
	 * non-empty value needs its trailing separator.
	 */
	public String 			 mFontFolderPath ="";
	
	public ImageLoader 	 mImageLoader = null;

	/**
	 * Android calls this constructor when it creates the application, which is how mInstance gets
	 * its value before any screen asks for it.
	 */
	public SocialPrinterSingleton()
	{
		mInstance = this;
		mbInited = true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public static SocialPrinterSingleton getInstance()
	{
		// The lock keeps two threads from both seeing null and each creating an instance through
		// this method.
		synchronized (SocialPrinterSingleton.class)
		{
			if (mInstance == null)
			{
				mInstance = new SocialPrinterSingleton();
			}
		}

		return mInstance;
	}

	public static boolean isInited()
	{
		return mbInited;
	}
	
	public Context getContext() {
		// Tries the screens in a fixed order and returns the first one's application Context;
		// returns null when no screen is registered, and in that case setters keep values in
		// memory only.
		if (mMainView != null)
			return mMainView.getApplicationContext();
		else if (mSettingView != null)
			return mSettingView.getApplicationContext();
		else if (mPasswordView != null)
			return mPasswordView.getApplicationContext();
		else
			return null;
	}

	public String getStoragePath() { 
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public String getExistingFontPath(String fontFile) {
		// First choice is the font directory under external storage, built as storage root plus
		// font dir plus the file name.
		String fontPath = getStoragePath() + YouFrameDefine.SOCIALPRINTER_FONT_DIR + fontFile;
		
		if (YouFrameUtils.FileExists(fontPath)) {
			return fontPath;
		}
		
		// Second choice, tried only when a folder path is set.
		if (!YouFrameUtils.isEmpty(mFontFolderPath)) {
			fontPath = mFontFolderPath + fontFile;
			
			if (YouFrameUtils.FileExists(fontPath)) {
				return fontPath;
			}
		}
		
		// Neither file exists, so the bare name is returned unchanged for the caller to resolve.
		return fontFile;
	}
	
	public void loadSettingValue (){
		// Does nothing without a Context, leaving every field at its current value.
		Context ctx = getContext();
		if(ctx != null) {

			mnSearchType = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "SearchType", 0);
			mSearchQuery = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SearchQuery", "starbuckskorea");
			mTimeLineId = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "TimeLineId", "8358339");
			mnTmpltBgColor = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "TmpltBgColor", 0);
			mnHashtagBgColor = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "HashtagBgColor", 0);
			mnTmpltFontColor = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "TmpltFontColor", 0);
			mTmpltFontType = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "TmpltFontType", "");
			mnDisplayCount = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "DisplayCount", 4);
			mnDisplayPriority = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "DisplayPriority", 5);
			// A stored type of 1 is replaced by FEED_TYPE_SEARCH; any other stored value is kept
			// as it is.
			if (mnSearchType == 1) {
				mnSearchType = YouFrameDefine.FEED_TYPE_SEARCH;
			}

			// Rebuilds the printer key the same way setSeletedPrinter does: the name followed
			// directly by the MAC, with no separator.
			mSeletedPrinter = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinter", "");
			mSeletedPrinter += YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinterMac", "");

			mnPaperSize   = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "PaperSize", 15);
			mnPaperType   = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "PaperType", 11);
			mnPrintQuality= YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "PrintQuality", 2);
			mnColorMode   = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "ColorMode", 0);
			
			mLogoPath  = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "LogoPath", "");
		}
	}

	/**
	 * The query must be non-empty for every search type; a timeline id is required only when the
	 * type is FEED_TYPE_FROM.
	 */
	public boolean isValidSnsSetting() {
		
		if (YouFrameUtils.isEmpty(mSearchQuery))
			return false;
		
		if (mnSearchType == YouFrameDefine.FEED_TYPE_FROM &&
				YouFrameUtils.isEmpty(mTimeLineId))
			return false;
		
		return true;
	}
	
	// maps the stored search type to its list index
	public int getSearchTypeIdx() {
		
		int nSearchIdx = 0;
		
		// Any type other than the four known ones falls back to index 0, the same index as
		// FEED_TYPE_FROM.
		if(mnSearchType == YouFrameDefine.FEED_TYPE_FROM) {
			nSearchIdx = 0;
		} else if(mnSearchType == YouFrameDefine.FEED_TYPE_SEARCH) {
			nSearchIdx = 1;
		} else if(mnSearchType == YouFrameDefine.FEED_TYPE_LOCATION) {
			nSearchIdx = 2;
		} else if(mnSearchType == YouFrameDefine.FEED_TYPE_CURATION) {
			nSearchIdx = 3;
		} else
			nSearchIdx = 0;

		return nSearchIdx;
	}
	
	/**
	 * Inverse of getSearchTypeIdx for indexes 0 to 3; any other index returns the raw value 0 as
	 * the type.
	 */
	public int getSearchTypeByIdx(int nSearchIdx) {
		
		int nSearchType = 0;

		if(nSearchIdx == 0) {
			nSearchType = YouFrameDefine.FEED_TYPE_FROM;
		} else if(nSearchIdx == 1) {
			nSearchType = YouFrameDefine.FEED_TYPE_SEARCH;
		} else if(nSearchIdx == 2) {
			nSearchType = YouFrameDefine.FEED_TYPE_LOCATION;
		} else if(nSearchIdx == 3) {
			nSearchType = YouFrameDefine.FEED_TYPE_CURATION;
		}

		return nSearchType;
	}
	
	public void setSearchTypeIdx(int nSearchIdx) {
		
		// The field changes even without a Context; only the preference write and the thumbnail
		// flag depend on one. For example, index 1 stores FEED_TYPE_SEARCH under "SearchType".
		mnSearchType = getSearchTypeByIdx(nSearchIdx);
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "SearchType", mnSearchType);
			mbNeedDeleteThumb = true;	
		}
	}
	
	public int getSearchType() {
		Context ctx = getContext();
		// Reads the stored value on each call, falling back to the field when the key is absent.
		int nSearchType = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "SearchType", mnSearchType);
		return nSearchType;
	}

	public void setSearchQuery(String searchQuery) {
		mSearchQuery = searchQuery;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "SearchQuery", searchQuery);
			mbNeedDeleteThumb = true;
		}
	}
	
	public String getSearchQuery() {
		Context ctx = getContext();
		String searchQuery = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SearchQuery", mSearchQuery);
		return searchQuery;
	}

	public void setFontType(String sFontType) {
		mTmpltFontType = sFontType;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "TmpltFontType", mTmpltFontType);
			mbNeedDeleteThumb = true;
		}
	}
	
	public String getFontType() {
		Context ctx = getContext();
		String sFontType = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "TmpltFontType", mTmpltFontType);
		return sFontType;
	}

	public void setTimeLineId(String timelineId) {
		mTimeLineId = timelineId;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "TimeLineId", timelineId);
			mbNeedDeleteThumb = true;
		}
	}

	public void setTmpltBgColor(int color) {
		mnTmpltBgColor = color;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "TmpltBgColor", color);
		}
	}

	public int getTmpltBgColor() {
		Context ctx = getContext();
		// Without a Context this returns 0, not the field, so a colour set while no screen was
		// registered is not returned here.
		if (ctx == null)
			return 0;
		int color = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "TmpltBgColor", mnTmpltBgColor);
		return color;
	}
	
	public void setVersionUpdate(boolean bVersionUpdate) {
		Context ctx = getContext();
		// Stored under the "InstallVersion" key with no backing field, so without a Context the
		// value is dropped and getVersionUpdate returns false.
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesBooleanValue(ctx, "socialprinter", "InstallVersion", bVersionUpdate);
	}

	public boolean getVersionUpdate() {
		Context ctx = getContext();
		if (ctx == null)
			return false;
 
		boolean bVersionUpdate  = YouFrameUtils.getSharedPreferencesBooleanValue(ctx, "socialprinter", "InstallVersion", false);
		return bVersionUpdate;
	}
	
	public void setHashtagBgColor(int color) {
		mnHashtagBgColor = color;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "HashtagBgColor", color);
		}
	}
	
	public int getHashtagBgColor() {
		Context ctx = getContext();
		if (ctx == null)
			return 0;
		int color = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "HashtagBgColor", mnHashtagBgColor);
		return color;
	}
	
	public void setTmpltFontColor(int color) {
		mnTmpltFontColor = color;
		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "TmpltFontColor", color);
		}
	}
	
	public int getTmpltFontColor() {
		Context ctx = getContext();
		if (ctx == null)
			return 0;
		int color = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "TmpltFontColor", mnTmpltFontColor);
		return color;
	}

	public void setDisplayCount(int nDisplayCount) {
		mnDisplayCount = nDisplayCount;
		Context ctx = getContext();
		if(ctx != null) {
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "DisplayCount", nDisplayCount);
		}
	}
	
	public void setDisplayPriority(int nPriority) {
		mnDisplayPriority = nPriority;
		Context ctx = getContext();
		if(ctx != null) {
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "DisplayPriority", nPriority);
		}
	}
	
	public int getDisplayPriority() {
		Context ctx = getContext();
		if (ctx == null)
			return 0;
		int nDisplayPriority = YouFrameUtils.getSharedPreferencesIntValue(ctx, "socialprinter", "DisplayPriority", mnDisplayPriority);
		return nDisplayPriority;
	}

	/**
	 * Cached printer key: the saved name and MAC joined with no separator, so name "P1" and MAC
	 * "00:11" give "P100:11".
	 */
	public String mSeletedPrinter;
	public String getSeletedPrinter () {
		// A non-empty cached key is returned without touching preferences; otherwise the key is
		// rebuilt from storage and cached, and null is returned when no Context exists.
		if (!YouFrameUtils.isEmpty(mSeletedPrinter))
			return mSeletedPrinter;

		Context ctx = getContext();
		if(ctx == null)
			return null;

		String sName = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinter", "");
		String sMac  = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinterMac", "");

		mSeletedPrinter=((sName != null) ? sName  : "") + 		                        
				((sMac != null) ? sMac  : "");

		return mSeletedPrinter;
	}

	/**
	 * Returns only the stored name, read from preferences on each call, unlike getSeletedPrinter,
	 * which returns the combined cached key.
	 */
	public String getSeletedPrinterName() {
		Context ctx = getContext();
		if(ctx == null)
			return null;
		
		String sName = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinter", "");
		return sName;
	}
	
	public void setSeletedPrinter(String sName, String sMac) {
		// Nulls become empty strings in the cached key, but the preferences receive the arguments
		// as given.
		mSeletedPrinter=((sName != null) ? sName  : "") + 		                        
				((sMac != null) ? sMac  : "");

		Context ctx = getContext();
		if(ctx != null) {
			
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinter", sName);
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "SavedPrinterMac", sMac);
		}
	}

	/**
	 * Plain field reads; the values come from the defaults, from loadSettingValue or from the
	 * setters below.
	 */
	public int getPaperSize ()
	{
		return mnPaperSize;
	}
	public int getPaperType ()
	{
		return mnPaperType;
	}
	public int getPrintQuality ()
	{
		return mnPrintQuality;
	}
	public int getColorMode ()
	{
		return mnColorMode;
	}
	public String getLogoPath()
	{
		return mLogoPath;
	}	
	
	public void setPaperSize(int nSize) {
		mnPaperSize = nSize;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "PaperSize", nSize);
	}
	public void setPaperType(int nType) {
		mnPaperType = nType;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "PaperType", nType);
	}
	public void setPrintQuality(int nQuality) {
		mnPrintQuality = nQuality;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "PrintQuality", nQuality);
	}

	public void setColorMode(int nMode) {
		mnColorMode = nMode;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesIntValue(ctx, "socialprinter", "ColorMode", nMode);
	}
	
	public void setLogoPath(String strPath) {
		mLogoPath = strPath;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "LogoPath", strPath);
	}
	
	/**
	 * The password is kept in memory even without a Context, but getPassword returns null in that
	 * case.
	 */
	public void setPassword(String sPassword) {
		mPassword = sPassword;
		Context ctx = getContext();
		if(ctx != null)
			YouFrameUtils.setSharedPreferencesStringValue(ctx, "socialprinter", "PassWord", sPassword);
	}
	
	public String getPassword() {
		Context ctx = getContext();
		if(ctx == null)
			return null;
		
		// The field is only the fallback; a stored "PassWord" entry takes precedence.
		String sPassword = YouFrameUtils.getSharedPreferencesStringValue(ctx, "socialprinter", "PassWord", mPassword);
		return sPassword;
	}
	
	public void initStreamImageLoader(Activity act, Resources res) {

    	// Only the first call builds the loader; later calls keep the existing one even if the
    	// Activity or Resources differ.
    	if (mImageLoader == null) {
    		
    		DisplayMetrics dm = res.getDisplayMetrics();
    		// The larger screen side caps the image size, so 1080 by 1920 gives 1920 in either
    		// orientation.
    		int screenMax = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;

    	    ArrayList<Drawable> placeHolderDrawables = new ArrayList<Drawable>();
    	    
    	    // ID of person placeholder image resource.
    	    int personEmptyPhotoResId = R.drawable.person_image_empty;
    	    // The placeholder is placed at index 0 of the list passed to the loader.
    	    placeHolderDrawables.add( 0, act.getResources().getDrawable(personEmptyPhotoResId) );

    	    mImageLoader = new ImageLoader(act, placeHolderDrawables).setMaxImageSize(screenMax);
    	}
    }
}
