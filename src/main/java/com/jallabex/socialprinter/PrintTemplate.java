/*
 * Builds a printable social-post card as a FrameLayout sized to the width and height given at
 * construction. It stacks a logo strip, a square photo, a row with the profile picture, user name,
 * time and date, and up to three hashtag ribbons. Every text item is drawn into a bitmap by
 * getTextBitmap, which also stores the measured text width and the inked rows in fields that
 * initView reads right after each call to re-center or shift views. Call setPaperMargin before
 * initView; updateLogoImage changes nothing until initView has created the logo view. Colors come
 * from the singleton, where zero selects a built-in default.
 */
package com.jallabex.socialprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.jallabex.youframe.utils.YouFrameFontUtils;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class PrintTemplate extends FrameLayout {

	public static final int MASK_TAG_BG			= 0;
	public static final int MASK_USER_COVER		= 1;

	private Context			mContext;
	private boolean			mbDetached	= false;

	private SocialPrinterSingleton singleton;
	// template dimensions
	private int mnWidth, mnHeight;
	// internal layout variables
	private float mfScaledDensity;

	private ImageView mivLogo = null;
	/**
	 * Only the right margin is assigned by setPaperMargin; it widens full-width views and pushes
	 * right-aligned text inward.
	 */
	private int mnPaperMgnL	= 0;
	private int mnPaperMgnR	= 0;
	private int mnPaperMgnT	= 0;
	private int mnPaperMgnB	= 0;
	/**
	 * Pixel width of the text measured in the most recent getTextBitmap call, read by the hashtag
	 * layout to size each ribbon.
	 */
	private int mnLastTextLen = 0;
	/**
	 * First and last pixel rows with nonzero alpha in the last text bitmap drawn with bCheckRow
	 * set, or -1 when that bitmap is fully transparent.
	 */
	private int mnTopRow = 0;
	private int mnBottomRow = 0;


	public PrintTemplate(Context context, int width, int height) {
		super(context);

		mContext	= context;
		singleton = SocialPrinterSingleton.getInstance();

		mnWidth = width;
		mnHeight = height;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		mbDetached	= true;
	}

	/**
	 * Uses the singleton's logo file when the path is non-empty, the file exists and it decodes;
	 * otherwise it shows the bundled logo. Does nothing while mivLogo is still null.
	 */
	public void updateLogoImage()
	{
		if (mivLogo!=null)
		{
			mivLogo.setScaleType(ScaleType.FIT_XY);

			Bitmap bmp = null;
			String path = singleton.getLogoPath();
			if (YouFrameUtils.isEmpty(path)==false && YouFrameUtils.FileExists(path))
			{
				bmp = YouFrameUtils.loadBitmap(path, false);
			}

			if (bmp!=null)
				mivLogo.setImageBitmap(bmp);
			else
				mivLogo.setImageResource(R.drawable.tmplt_top_logo);
		}
	}

	public void setPaperMargin(int l, int t, int r, int b)
	{
		mnPaperMgnR = r;
	}

	@SuppressWarnings("deprecation")
	public void initView(String picPath, String userImgPath, String username, ArrayList<String> arHashtag, long timeStamp){
		// A stored color of zero means unset, so the background becomes opaque white.
		setBackgroundColor(singleton.mnTmpltBgColor==0 ? 0xFFFFFFFF : singleton.mnTmpltBgColor);
		
		// Kept for getTextBitmap, which converts a pixel font height into the scaled units that
		// setTextSize expects.
		mfScaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;

		// add template logo
		{
			FrameLayout.LayoutParams floPrms;
			int w = mnWidth + mnPaperMgnR;
			// Positions are expressed on a 1080-wide design and scaled by mnWidth: at width 540
			// the logo strip is round(242*540/1080) = 121 pixels tall.
			int h = Math.round((float) 242 * mnWidth / 1080);

			floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);

			FrameLayout fLayout	= new FrameLayout(mContext);
			addView(fLayout, floPrms);

			mivLogo	= new ImageView(mContext);
			fLayout.addView(mivLogo);

			updateLogoImage();
		}

		// set main photo
		{
			Bitmap bm;

			FrameLayout.LayoutParams floPrms;
			int w = mnWidth + mnPaperMgnR;
			int h = mnWidth;

			floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			// The square photo starts directly under the logo strip, and prevInfoTop marks its
			// bottom edge.
			floPrms.topMargin = Math.round((float) 242 * mnWidth / 1080);

			int prevInfoTop = floPrms.topMargin + h;

			// main photo
			{
				ImageView iv	= new ImageView(mContext);
				addView(iv, floPrms);
				iv.setScaleType(ScaleType.CENTER_CROP);
				iv.setBackgroundColor(0xFFFFFFFF);
				bm	= YouFrameUtils.loadBitmap(picPath, false);

				if (bm!=null)
					iv.setImageBitmap(bm);
			}

			w	= Math.round((float) 124 * mnWidth / 1080);
			h	= w;
			floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			floPrms.leftMargin = Math.round((float) 34 * mnWidth / 1080);
			// Centers the profile picture in the band between the photo bottom and the template
			// bottom. At 1080x1600: prevInfoTop = 242+1080 = 1322, so top = 1322 +
			// (1600-1322-124)/2 = 1399.
			floPrms.topMargin = prevInfoTop + (mnHeight - prevInfoTop - h) / 2;
			int profileTop = floPrms.topMargin;

			{
				ImageView iv	= new ImageView(mContext);
				addView(iv, floPrms);
				bm	= YouFrameUtils.loadBitmap(userImgPath, false);

				// A missing user image falls back to the empty-person drawable; a loaded one is
				// reshaped by the thumbnail mask.
				if (bm==null)
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.person_image_empty);
				else
					bm = makeMaskedBitmap(bm, R.drawable.iwv_thumb_mask);

				if (bm!=null)
					iv.setImageBitmap(bm);
			}

			{
				ImageView iv	= new ImageView(mContext);
				if (singleton.mnTmpltFontColor==0)
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.iwv_thumb_shadow);
				else
					bm = getMaskedBitmap(MASK_USER_COVER, singleton.mnTmpltFontColor);

				if (bm!=null)
					iv.setImageBitmap(bm);

				// Added after the profile image with the same layout params, so the shadow or
				// colored cover is drawn on top of it.
				addView(iv, floPrms);
			}

			w	= Math.round((float) 578 * mnWidth / 1080);
			h	= Math.round((float) 124 * mnWidth / 1080);
			floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			floPrms.leftMargin = Math.round((float) 185 * mnWidth / 1080);
			floPrms.topMargin = profileTop;
			int color = singleton.mnTmpltFontColor == 0 ? 0xFF707070 : singleton.mnTmpltFontColor;

			{
				ImageView iv	= new ImageView(mContext);
				addView(iv, floPrms);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				Bitmap bmp;
				bmp = getTextBitmap(floPrms.width, floPrms.height, username, color, 45, 0, Gravity.LEFT, true);
				
				iv.setImageBitmap(bmp);
				// Shifts the view so the inked rows sit centered in its height. With h=124, top
				// row 30 and bottom row 80, dy = (124-80-30)/2 = 7.
				if (mnTopRow!=-1 && mnBottomRow!=-1)
				{
					FrameLayout.LayoutParams lop	= (FrameLayout.LayoutParams) iv.getLayoutParams();
					if (lop!=null)
					{
						int dy = (lop.height-mnBottomRow-mnTopRow)/2;
						lop.topMargin += dy;
						iv.setLayoutParams(lop);
					}
				}
			}

			Calendar cal	= Calendar.getInstance();
			
			// A zero timestamp keeps the Calendar at the current time.
			if (timeStamp!=0)
				cal.setTimeInMillis(timeStamp);
			
			// 24-hour hours and minutes, each zero-padded to two digits.
			String strTime	= String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			String month 	= "Jan";
			switch (cal.get(Calendar.MONTH))
			{
			case Calendar.JANUARY:		month	= "Jan";		break;
			case Calendar.FEBRUARY:		month	= "Feb";		break;
			case Calendar.MARCH:		month	= "Mar";		break;
			case Calendar.APRIL:		month	= "Apr";		break;
			case Calendar.MAY:			month	= "May";		break;
			case Calendar.JUNE:			month	= "Jun";		break;
			case Calendar.JULY:			month	= "Jul";		break;
			case Calendar.AUGUST:		month	= "Aug";		break;
			case Calendar.SEPTEMBER:	month	= "Sep";		break;
			case Calendar.OCTOBER:		month	= "Oct";		break;
			case Calendar.NOVEMBER:		month	= "Nov";		break;
			case Calendar.DECEMBER:		month	= "Dec";		break;
			}

			// Month abbreviation, day without padding, then the year.
			String strDate	= String.format("%s %d, %4d", month, 
					cal.get(Calendar.DAY_OF_MONTH), 
					cal.get(Calendar.YEAR));

			// set time
			{
				w = Math.round((float) 292 * mnWidth / 1080);
				h = Math.round((float) 112 * mnWidth / 1080);
				floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.RIGHT | Gravity.TOP);
				floPrms.rightMargin = Math.round((float) 29 * mnWidth / 1080) + mnPaperMgnR;
				// The time box starts 24 design units above the profile top, and the date box
				// starts 52 below it, so together they form two right-aligned lines.
				floPrms.topMargin = profileTop - Math.round((float) 24 * mnWidth / 1080);

				// Also reused by the date block below, so time and date share this gray default.
				color = singleton.mnTmpltFontColor == 0 ? 0xFF808080 : singleton.mnTmpltFontColor;

				ImageView iv	= new ImageView(mContext);
				addView(iv, floPrms);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				Bitmap bmp;
				
				bmp = getTextBitmap(floPrms.width, floPrms.height, strTime, color, 42, 0, Gravity.RIGHT, true);
				
				iv.setImageBitmap(bmp);
				if (mnTopRow!=-1 && mnBottomRow!=-1)
				{
					FrameLayout.LayoutParams lop	= (FrameLayout.LayoutParams) iv.getLayoutParams();
					if (lop!=null)
					{
						int dy = (lop.height-mnBottomRow-mnTopRow)/2;
						lop.topMargin += dy;
						iv.setLayoutParams(lop);
					}
				}
			}

			// set date
			{
				w = Math.round((float) 292 * mnWidth / 1080);
				h = Math.round((float) 112 * mnWidth / 1080);
				floPrms	= new FrameLayout.LayoutParams(w, h, Gravity.RIGHT | Gravity.TOP);
				floPrms.rightMargin = Math.round((float) 29 * mnWidth / 1080) + mnPaperMgnR;
				floPrms.topMargin = profileTop + Math.round((float) 52 * mnWidth / 1080);

				ImageView iv	= new ImageView(mContext);
				addView(iv, floPrms);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				Bitmap bmp;
				
				bmp = getTextBitmap(floPrms.width, floPrms.height, strDate, color, 42, 0, Gravity.RIGHT, true);
				
				iv.setImageBitmap(bmp);
				if (mnTopRow!=-1 && mnBottomRow!=-1)
				{
					FrameLayout.LayoutParams lop	= (FrameLayout.LayoutParams) iv.getLayoutParams();
					if (lop!=null)
					{
						int dy = (lop.height-mnBottomRow-mnTopRow)/2;
						lop.topMargin += dy;
						iv.setLayoutParams(lop);
					}
				}
			}
			
		}

		// set hash tags
		if (arHashtag!=null && arHashtag.size()>0) {
			// At most three tags are shown; empty tags are skipped and do not count toward the
			// limit.
			int 	nMaxTag	= 3;
			int 	h		= Math.round((float) 72 * mnWidth / 1080);
			int 	startY	= Math.round((float) 1322 * mnWidth / 1080);
			int 	offset	= 0, cnt=0;
			FrameLayout.LayoutParams floPrms;

			for (int i=0; i<arHashtag.size() && cnt < nMaxTag; i++) {
				String tag = arHashtag.get(i);
				if (YouFrameUtils.isEmpty(tag))
					continue;

				// Each ribbon is placed one step higher than the previous one. At width 1080 the
				// step is 55+72 = 127, so tops fall at 1195, 1068 and 941, all over the lower part
				// of the photo.
				int dy = Math.round((float) 55 * mnWidth / 1080) + h;
				offset -= dy;

				cnt++;

				floPrms	= new FrameLayout.LayoutParams(mnWidth, h, Gravity.LEFT | Gravity.TOP);
				floPrms.topMargin = startY + offset;

				FrameLayout	floTag	= new FrameLayout(mContext);
				addView(floTag, floPrms);
				if (singleton.mnHashtagBgColor==0)
					floTag.setBackgroundResource(R.drawable.iwv_tag_ribbon_blue);
				else {
					// A custom ribbon color uses a cached tinted ribbon bitmap built by
					// getMaskedBitmap.
					floTag.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), getMaskedBitmap(MASK_TAG_BG, singleton.mnHashtagBgColor)));
				}
				floTag.setPadding(Math.round((float) 62 * mnWidth / 1080), 0, Math.round((float) 24 * mnWidth / 1080), 0);

				FrameLayout.LayoutParams floPrms2;
				{
					floPrms2	= new FrameLayout.LayoutParams(mnWidth - Math.round((float)86 * mnWidth / 1080), 
							h, Gravity.RIGHT | Gravity.TOP);
					ImageView iv	= new ImageView(mContext);
					floTag.addView(iv, floPrms2);
					int fontColor = singleton.mnTmpltFontColor == 0 ? 0xFFFFFFFF : singleton.mnTmpltFontColor;
					
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageBitmap(getTextBitmap(floPrms2.width, floPrms2.height, tag, fontColor, 65, 0, Gravity.LEFT, true));
					
					// Moves the full-width ribbon right so that only about the tag's text width
					// stays visible, plus padding. The rest extends past the right edge, so short
					// tags get short ribbons.
					if (mnLastTextLen>0) {
						FrameLayout.LayoutParams lop	= (FrameLayout.LayoutParams) floTag.getLayoutParams();
						if (lop!=null)
						{
							lop.leftMargin = mnWidth - Math.round((float)86 * mnWidth / 1080) - mnLastTextLen;
							floTag.setLayoutParams(lop);
						}
					}
					if (mnTopRow!=-1 && mnBottomRow!=-1)
					{
						FrameLayout.LayoutParams lop	= (FrameLayout.LayoutParams) iv.getLayoutParams();
						if (lop!=null)
						{
							dy =(lop.height-mnBottomRow-mnTopRow)/2;
							lop.topMargin += dy;
							iv.setLayoutParams(lop);
						}
					}
				}

			}
		}

	}
	
	/**
	 * Scales bmImg onto a canvas the size of the mask resource, then keeps each pixel's color and
	 * takes its alpha from the mask. On success it recycles both bmImg and the mask, so callers
	 * must not use bmImg afterwards. It returns null for a null or empty image, an undecodable
	 * mask, or any exception.
	 */
	public Bitmap makeMaskedBitmap(Bitmap bmImg, int nMask)
	{
		if (bmImg==null || bmImg.getWidth()==0 || bmImg.getHeight()==0)
			return null;

		Bitmap bitmapCropped = null;

		try {
			Bitmap bmMask = BitmapFactory.decodeResource(getResources(), nMask);

			if (bmMask==null || bmMask.getWidth()==0 || bmMask.getHeight()==0)
				return null;

			bitmapCropped = Bitmap.createBitmap(bmMask.getWidth(), bmMask.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmapCropped);
			Rect rcSrc = new Rect(0, 0, bmImg.getWidth(), bmImg.getHeight());
			Rect rcDst = new Rect(0, 0, bmMask.getWidth(), bmMask.getHeight());

			canvas.drawBitmap(bmImg, rcSrc, rcDst, null);

			int width	= bmMask.getWidth();
			int height	= bmMask.getHeight();

			// Pixels are copied four rows at a time, so the buffers only need to hold four rows.
			int rgbMask[] = new int[4*width + 2];
			int rgbImg[] = new int[4*width + 2];

			for (int i=0; i<height; i+=4)
			{
				int line = 4;

				// The last chunk may be shorter: for height 10 the chunks cover rows 0-3, 4-7 and
				// then 8-9 with line = 2.
				if (i>height-line)
					line = height-i;

				bmMask.getPixels(rgbMask, 0, width, 0, i, width, line);
				bitmapCropped.getPixels(rgbImg, 0, width, 0, i, width, line);

				for (int j=0; j<width*line; j++)
				{
					rgbImg[j] = Color.argb(Color.alpha(rgbMask[j]), 
							Color.red(rgbImg[j]), 
							Color.green(rgbImg[j]), 
							Color.blue(rgbImg[j]));
				}

				bitmapCropped.setPixels(rgbImg, 0, width, 0, i, width, line);
			}

			bmImg.recycle();
			bmMask.recycle();

		} catch (Exception e) {
			if (bitmapCropped!=null)
				bitmapCropped.recycle();
			bitmapCropped = null;
		}

		return bitmapCropped;
	}

	/**
	 * Renders title in the bundled font into an ARGB bitmap of height h. If the measured text is
	 * wider than w, the bitmap widens to the text width plus 10, and the FIT_XY views then squeeze
	 * it back to their width. It overwrites mnLastTextLen and, with bCheckRow, mnTopRow and
	 * mnBottomRow. A non-positive size returns null and leaves those fields unchanged.
	 */
	private Bitmap getTextBitmap(int w, int h, String title, int fontClr, int size, int style, int gravity, boolean bCheckRow){
		TextView tvp;
		Bitmap bmp = null;

		if (w<=0 || h<=0)
			return bmp;

		tvp = new TextView(mContext);
			

		// The font is size percent of the box height in pixels: h=124 with size 45 gives 55.8
		// pixels, divided by scaledDensity for setTextSize.
		float fFontSize = (float)h * size / 100 / mfScaledDensity;
		tvp.setTextSize(fFontSize);
		tvp.setGravity(gravity);
		tvp.setTextColor(fontClr);
		tvp.setText(title);
		tvp.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Maplestory_Light.ttf"));

		mnLastTextLen = YouFrameFontUtils.getTextWidth(tvp.getText().toString(), tvp.getPaint());
		if (mnLastTextLen>w)
			w = mnLastTextLen + 10;
		tvp.setLayoutParams(new FrameLayout.LayoutParams(w, h));

		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		tvp.layout(0, 0, w, h);
		tvp.draw(canvas);

		// Scans from the top and then from the bottom for the first row with any non-transparent
		// pixel; a blank string leaves both values at -1.
		if (bCheckRow) {
			int[] rgb = new int[w * h];
			bmp.getPixels(rgb, 0, w, 0, 0, w, h);

			boolean bFound = false;
			mnTopRow = -1;
			for (int i=0; i<h; i++)
			{
				for (int j=0; j<w; j++)
				{
					if (Color.alpha(rgb[i * w + j]) != 0)
					{
						mnTopRow = i;
						bFound = true;
						break;
					}
				}

				if (bFound)
					break;
			}

			bFound = false;
			mnBottomRow = -1;
			for (int i=h-1; i>=0; i--)
			{
				for (int j=0; j<w; j++)
				{
					if (Color.alpha(rgb[i * w + j]) != 0)
					{
						mnBottomRow = i;
						bFound = true;
						break;
					}
				}

				if (bFound)
					break;
			}
		}
		
		return bmp;
	}

	/**
	 * Returns a tinted mask bitmap cached on storage under a name made of a type prefix and the
	 * color in hex, for example "rib" plus "ff336699". The file is generated only when it is
	 * missing, and an unknown type returns null.
	 */
	private Bitmap getMaskedBitmap(int nMaskType, int color)
	{
		String filename 	= null;

		switch (nMaskType)
		{
		case MASK_TAG_BG:			filename = "rib";			break;
		case MASK_USER_COVER:		filename = "cover";			break;
		default:
			return null;
		}

		filename +=  Integer.toHexString(color);
		String path = singleton.getStoragePath() + "/SocialPrinter/Data/" + filename;

		if (!YouFrameUtils.FileExists(path))
			makeMaskedImage(nMaskType, path, color);

		return YouFrameUtils.loadSafeBitmap(path, 1, 0);
	}

	/**
	 * Maps the mask type to its drawable and lets the shared utility tint it and write the result
	 * to target; an unknown type writes nothing.
	 */
	private void makeMaskedImage(int nMaskType, String target, int color)
	{
		int nId = 0;

		switch (nMaskType)
		{
		case MASK_TAG_BG:			nId = R.drawable.iwv_tag_ribbon;			break;
		case MASK_USER_COVER:		nId = R.drawable.iwv_thumb_shadow;			break;
		default:
			return;
		}

		YouFrameUtils.makeMaskedImage(mContext, nId, color, target);
	}
}
