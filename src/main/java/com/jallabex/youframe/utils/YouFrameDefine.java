/*
 * Collects integer codes and switches shared across the app: page ids, ARGB colours for preference
 * text and backgrounds, feed types, print command codes, the font folder path, option indices,
 * activity request codes, feature flags and a 1920 by 1080 size.
 */
package com.jallabex.youframe.utils;

public class YouFrameDefine {
	public static final int PG_SETTING_ACTICITY			= 0 ;
	public static final int PG_MAIN_ACTICITY			= 1 ;
	public static final int PLACEHOLDER_ID_THUMB		= 0 ;
	
	/**
	 * Colours are packed ARGB ints whose top byte is 0xFF, so each one is fully opaque.
	 */
	public static final int PREFERENCE_TEXT_COLOR_BLACK	= 0xFF000000 ;
	public static final int PREFERENCE_TEXT_COLOR_TITLE	= 0xFF333333 ;
	public static final int PREFERENCE_TEXT_VALUE_COLOR	= 0xFF3E3A39 ;
	public static final int PREFERENCE_CLR_TITLE_FONT	= 0xFF4D4D4D ;
	public static final int PREFERENCE_CLR_VALUE_FONT	= 0xFF2B5266 ;
	public static final int PREFERENCE_BG_COLOR_WHITE	= 0xFFFFFFFF ;
	
	public static final int FEED_TYPE_FROM				= 0x0000 ;
	public static final int FEED_TYPE_SEARCH			= 0x0002 ;
	public static final int FEED_TYPE_LOCATION			= 0x0004 ;
	public static final int FEED_TYPE_CURATION			= 0x0006 ;
	
	/**
	 * These are small distinct command codes that are not listed in numeric order, so compare them
	 * by equality only.
	 */
	public static final int PRINTCMD_EXIT				= 0x0004 ;
	public static final int PRINTCMD_HEAD_CLEANING		= 0x0002 ;
	public static final int PRINTCMD_NOZZLE_CHECK		= 0x0001 ;
	public static final int PRINTCMD_PATER_FEED			= 0x0003 ;
	
	/**
	 * Appended by YouFrameFontUtils.fillFontArray to a storage root to find the font folder.
	 */
	public static final String SOCIALPRINTER_FONT_DIR	= "/Socialprinter/Fonts/";
	
	/**
	 * Option indices run consecutively from 0 to 6.
	 */
	public static final int OPT_SEARCH_BY				= 0 ;
	public static final int OPT_INSTAR_USER_LIST		= 1 ;
	public static final int OPT_LOGO_BG_COLOR			= 2 ;
	public static final int OPT_FONT_COLOR				= 3 ;
	public static final int OPT_FONT_TYPE				= 4 ;
	public static final int OPT_SEARCH_FILTER			= 5 ;
	public static final int OPT_DISPLAY_CONTENTS		= 6 ;
	
	
	/**
	 * Activity request codes are distinct values from 1 to 4, so a result can be matched to its
	 * request.
	 */
	public static final int ACT_FOR_RESULT_IMAGE 		= 1;
	public static final int ACT_FOR_RESULT_SEARCH		= 2;
	public static final int ACT_FOR_SETTING				= 3;
	public static final int ACT_FOR_PASSWORD			= 4;
	
	public static final boolean USE_SEETING_DRAWER		= true ;
	// Test print-need receipt paper
	public static final boolean	NO_PRINTER_TEST			= false ;
	

	public final static int RESOURCE_WIDTH				= 1920;
	public final static int RESOURCE_HEIGHT 			= 1080;
}
