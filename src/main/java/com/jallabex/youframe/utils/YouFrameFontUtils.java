/*
 * Measures text with Android Paint and lists font files on storage. getTextWidth sums
 * per-character widths. The findActualFontSize overloads search downward for the largest text size
 * whose ascent plus descent fits a pixel height; two wrappers first build an anti-aliased Paint
 * from a font file or from an app asset. fillFontArray scans a Fonts folder under a given root and
 * appends the names of .otf, then .ttc, then .ttf files, optionally without their suffix.
 */
package com.jallabex.youframe.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class YouFrameFontUtils {
	public static final String		TAG					= "YouFrameFontUtils";
	public static final boolean 	mbSupportAdditionalFont = true; // Whether support additional font format files 
	/**
	 * Suffixes are compared case-insensitively with the text from the last dot, so "A.TTF" counts
	 * as .ttf.
	 */
	public static final String			TTC_SUFFIX			= ".ttc";
	public static final String			OTF_SUFFIX			= ".otf";
	public static final String			TTF_SUFFIX			= ".ttf";
	
	public static int getTextWidth(String text, Paint paint) {

		int length = text.length();
		float widths[] = new float[length];
		// Each float width is truncated when it is added to the int sum, so widths 3.6 and 4.7
		// give 7, not 8.
		int sumwidth = 0;

		paint.getTextWidths(text, widths);
		for (int i = 0; i < length; i++) {
			sumwidth += widths[i];
		}

		return sumwidth;
	}

	/**
	 * Tries text sizes nHeight, nHeight-1 and so on, and stops at the first size whose rounded
	 * ascent plus descent is at most nHeight; a non-positive nHeight skips the loop and is
	 * returned unchanged.
	 */
	public static int findActualFontSize(Paint pt, int nHeight) {
		int nCount = 0;
		while (nHeight > 0) {
			// Leaves pt set to the size that is returned, so the caller's paint is ready to draw
			// at that size.
			pt.setTextSize(nHeight - nCount);
			// Android reports ascent as a negative value, so its absolute value plus descent gives
			// the line height in pixels.
			float fActualFontSize = Math.abs(pt.ascent()) + pt.descent();
			if (nHeight >= Math.round(fActualFontSize)) {
				break;
			}
			nCount++;
		}
		return (nHeight - nCount);
	}

	/**
	 * Measures on a fresh paint with the font file at strFontPath, or with the sans-serif typeface
	 * when there is no such file.
	 */
	public static int findActualFontSize(int nHeight, String strFontPath) {
		Typeface newTypeface = Typeface.SANS_SERIF;
		// The file is only loaded when the path exists; the colour set below does not affect
		// ascent or descent.
		if (YouFrameUtils.FileExists(strFontPath))
			newTypeface = Typeface.createFromFile(strFontPath);
		Paint customPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (newTypeface != null) {
			customPaint.setTypeface(newTypeface);
		}
		customPaint.setColor(Color.WHITE);
		
		return findActualFontSize(customPaint, nHeight);

	}
	
	/**
	 * Loads fontName from the app's assets and measures it like the file overload; unlike that
	 * overload, it has no sans-serif fallback when the asset is absent.
	 */
	public static int findActualAssetFontSize(Context context, int nHeight, String fontName){
		Typeface newTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
		Paint customPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (newTypeface != null) {
			customPaint.setTypeface(newTypeface);
		}
		customPaint.setColor(Color.WHITE);
		
		return findActualFontSize(customPaint, nHeight);

	}
	
	/*Fill Font name To Array*/
	public static final void fillFontArray(ArrayList<String> fontArray, boolean bOnlyTTF, boolean bGetSuffix, String strPath){
		// A null list makes the method do nothing; otherwise names are appended, so earlier
		// entries stay and duplicates are not removed.
		if ( fontArray != null) {
			// strPath is a storage root, e.g. "/sdcard" gives "/sdcard/Socialprinter/Fonts/".
			String strFontDir = strPath + YouFrameDefine.SOCIALPRINTER_FONT_DIR ;
			if(YouFrameUtils.isDirectory(strFontDir)){
				File fontFolder = new File(strFontDir);
				// Passing true for bOnlyTTF skips the .otf and .ttc passes, leaving only .ttf
				// names.
				if ( !bOnlyTTF && YouFrameFontUtils.mbSupportAdditionalFont ){
					FilenameFilter otfFileNameFilter = new FilenameFilter(){
						
						@Override
						public boolean accept(File dir, String filename) {
							boolean bRet = false;
							int res = filename.lastIndexOf(".");
							if ( res != -1 ){
								if( filename.substring(res).compareToIgnoreCase(OTF_SUFFIX) == 0 ){
									bRet = true;
								}
							}
							return bRet;
						}	
					};
					
					// Skips the folder when it cannot be listed, which keeps fontList from being
					// null in the loop.
					if (fontFolder.list() != null) {
						File[] fontList = fontFolder.listFiles(otfFileNameFilter);
						for (File entry : fontList) {
							String fontFile = entry.getName() ;
							if ( !bGetSuffix ){
								// Drops everything from the last dot, e.g. "Gothic.otf" becomes
								// "Gothic"; the filter guarantees that a dot exists.
								fontFile = fontFile.subSequence(0, fontFile.lastIndexOf(".")).toString();
							}							
							fontArray.add(fontFile);
						}
					}
					
					FilenameFilter ttcFileNameFilter = new FilenameFilter(){
						
						@Override
						public boolean accept(File dir, String filename) {
							boolean bRet = false;
							String strSuffix = null ;
							
							int idx = filename.lastIndexOf(".");
							if(idx != -1){
								strSuffix = filename.substring(idx) ;
							}
							if ( strSuffix != null && strSuffix.length() > 0){
								if ( strSuffix.compareToIgnoreCase(TTC_SUFFIX) == 0 ){
									bRet = true;
								}
							}
							return bRet;
						}	
					};
					// The .ttc names are added after all the .otf names.
					if (fontFolder.list() != null) {
						File[] fontList = fontFolder.listFiles(ttcFileNameFilter);
						for (File entry : fontList) {
							String fontFile = entry.getName() ;
							if ( !bGetSuffix ){
								fontFile = fontFile.subSequence(0, fontFile.lastIndexOf(".")).toString();
							}	
							fontArray.add(fontFile);
						}
					}	
				}
				
				FilenameFilter ttfFileNameFilter = new FilenameFilter(){
					
					@Override
					public boolean accept(File dir, String filename) {
						boolean bRet = false;
						int res = filename.lastIndexOf(".");
						if ( res != -1 ){
							if( (filename.substring(res)).compareToIgnoreCase(TTF_SUFFIX) == 0 ){
								bRet = true;
							}
						}
						return bRet;
					}	
				};
				
				// This .ttf pass runs whatever bOnlyTTF is, so these names always come last in the
				// list.
				if (fontFolder.list() != null) {
					File[] fontList = fontFolder.listFiles(ttfFileNameFilter);
					for (File entry : fontList) {
						String fontFile = entry.getName() ;
						if ( !bGetSuffix ){
							fontFile = fontFile.subSequence(0, fontFile.lastIndexOf(".")).toString();
						}							
						fontArray.add(fontFile);
					}
				}
			}
		}
	}

}
