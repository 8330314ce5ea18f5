/*
 * Checks for a newer release of the app on a background thread and tells the screens through
 * broadcasts. onUpdateTask starts a VersionCheckThread unless a check is already running. The
 * thread fetches an XML file from UPDATER_VER_URL and parses its viewer entries. It picks one
 * entry by its se value and compares that entry's version with the installed package version. When
 * the server version is newer, the check sets the static mbUpdate and mUpdateLink, then sends a
 * broadcast chosen by the activity type that started the check.
 */
package com.jallabex.socialprinter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameDefine;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SocialUpdateManager {

	/**
	 * Static, so the result outlives any one manager; this class only ever sets it to true and
	 * never clears it.
	 */
	public static boolean           mbUpdate = false;
	private int                     mnActivityType ;
	private Context                 mContext = null;

	private VersionCheckThread      mVersionCheckThread = null;
	private String                  mMediaPath = "";
	/**
	 * Selects which viewer entry parseVersionInfo prefers; with "0", the entry whose se is "0" is
	 * chosen.
	 */
	private String                  mSavedSe = "0";

	/**
	 * Volatile because onUpdateTask reads it on the caller's thread while the worker thread clears
	 * it.
	 */
	private volatile boolean        mbVersionChecking = false;
	private boolean                 mbSavedUpdateOpt = true;

	public  final static String     UPDATER_VER_URL = "http://updates.example/Patch/SocialPrinter/update_info.xml";
	private String                  mUpdateLink = "https://play.google.com/store/apps/details?id=com.jallabex.youframeeditor" ;

	private SocialPrinterSingleton sington;

	public String getUpdateLink () {
		return mUpdateLink;
	}

	public SocialUpdateManager (Context context) {
		mContext = context;
		sington = SocialPrinterSingleton.getInstance();

	}

	public void onUpdateTask (int nActivityType) {
		// A second call while a check is running is ignored, including its activity type.
		if( !mbVersionChecking ) {
			mbVersionChecking = true;
			mnActivityType = nActivityType;
			mVersionCheckThread = new VersionCheckThread();
			mVersionCheckThread.start();
		}
	}

	class VersionCheckThread extends Thread
	{
		public void run() {
			DebugLog.ilog("UpdaterUpdateManager VersionCheckThread run().... ");
			mbVersionChecking = true;
			onVersionCheckThread();
			mbVersionChecking = false;
		}
	}

	private void onVersionCheckThread() {
		if(mbSavedUpdateOpt)
		{
			mMediaPath = SocialPrinterSingleton.getInstance().getStoragePath();
			if(mMediaPath != null)
			{
				versionCheck();

				// The main screen is told only when an update is available; the setting screen is
				// told every time a check finishes, whether or not an update was found.
				if( mbUpdate && mnActivityType == YouFrameDefine.PG_MAIN_ACTICITY) {
					Intent intent = new Intent("youframe.intent.action.CHECK_UPDATEVERSION");
					mContext.sendBroadcast(intent);
				}
				if(mnActivityType == YouFrameDefine.PG_SETTING_ACTICITY)
				{
					Intent intent = new Intent("youframe.intent.action.ACTION_VERSION_UPDATE");
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	public static String getPackageVersion(Context context, String packageName) {
		String version = null;
		try {     
			if(context == null)
				return null;

			// Any failure, such as the package not being installed, ends in null through the
			// catch.
			PackageInfo info  = context.getPackageManager().getPackageInfo(packageName, 0);
			if(info != null)
				version = info.versionName;

		} catch (Exception e) { version = null; }

		return version;
	}

	private void versionCheck()
	{
		String strVerCur;
		int nBldCur;
		String strUrl = null;

		String[] strArray;
		String ver = getPackageVersion(sington.getContext(), "com.jallabex.socialprinter");

		strUrl = UPDATER_VER_URL;

		if(strUrl != null ) 
		{
			ViewerVersionInfo verInfo = null;
			// Try-with-resources closes the stream; a network or parse failure is logged and
			// leaves verInfo null, so no update is flagged.
			try (InputStream stream = new URL(strUrl).openStream()) {
				verInfo = parseVersionInfo(stream);
			} catch(Exception e) {
				DebugLog.elog(e.toString());
			}
			
			if(verInfo != null && verInfo.info_ver != null) 
			{
				String strVerSvr;
				int nBldSvr;

				// current version data
				int idx = ver.lastIndexOf(".");
				strArray = new String[2];
				strArray[0] =  ver.substring(0, idx);
				strArray[1] =  ver.substring(idx + 1);
				strVerCur = strArray[0];

				nBldCur = Integer.parseInt(strArray[1]);

				idx = verInfo.info_ver.lastIndexOf(".");
				strVerSvr = verInfo.info_ver.substring(0, idx);
				nBldSvr = Integer.parseInt(verInfo.info_ver.substring(idx + 1));

				int nVerCmp = compareVersion(strVerSvr, strVerCur);
				// Server "1.3.0" beats current "1.2.7" on version, and server "1.2.9" beats it on
				// build 9 over 7; any other result leaves both fields unchanged.
				if(nVerCmp > 0 || (nVerCmp == 0 && nBldSvr > nBldCur)) 
				{
					mbUpdate = true;
					mUpdateLink = verInfo.info_url;
				}
			}
		}
	}

	/** Compares dotted versions part by part as whole numbers, so 1.10 is above 1.9. */
	private static int compareVersion(String strVerA, String strVerB) {
		// Missing parts count as 0, so "1.2" equals "1.2.0".
		String[] arA = strVerA.split("\\.");
		String[] arB = strVerB.split("\\.");
		for (int i = 0; i < Math.max(arA.length, arB.length); ++i) {
			int nA = i < arA.length ? Integer.parseInt(arA[i]) : 0;
			int nB = i < arB.length ? Integer.parseInt(arB[i]) : 0;
			if (nA != nB)
				return nA < nB ? -1 : 1;
		}
		return 0;
	}

	/**
	 * One viewer entry of the update XML: se comes from its text, and ver, url and filesize come
	 * from its attributes.
	 */
	class ViewerVersionInfo
	{
		public ViewerVersionInfo(String se, String ver, boolean test, String url, long size)
		{
			info_se = se;
			info_ver = ver;
			info_test = test;
			info_url = url;
			file_size = size;
		}

		public ViewerVersionInfo() {}
		public String  info_se = "";
		public String  info_ver = "";
		public boolean info_test = false;
		public String  info_url = "";
		public long    file_size = 0;
	}

	private ViewerVersionInfo parseVersionInfo(InputStream stream)   throws Exception {

		if(stream != null)
		{
			ViewerVersionInfo verInfo = null;
			String key = null;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();   
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream, null);
			int eventType = xpp.getEventType();

			ArrayList<ViewerVersionInfo> arVersionInfo = new ArrayList<ViewerVersionInfo>();
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					// key keeps the most recent start tag name, so the TEXT case can tell whether
					// the text belongs to a viewer element.
					key = xpp.getName();
					if(key != null) 
					{
						if(key.equals("viewer"))
						{
							// Each viewer tag adds a new entry, and later text events fill in the
							// latest one.
							verInfo = new ViewerVersionInfo();
							arVersionInfo.add(verInfo);
							for(int i = 0; i < xpp.getAttributeCount(); ++i)
							{
								String attr_key = xpp.getAttributeName(i);
								if(attr_key != null)
								{
									String attr_value = xpp.getAttributeValue(i);
									if(attr_key.equals("ver")) 
									{
										verInfo.info_ver = attr_value;
									}
									else if(attr_key.equals("url")) 
									{
										verInfo.info_url = attr_value;
									}
									else if(attr_key.equals("filesize")) 
									{
										verInfo.file_size = YouFrameUtils.getSafeLong(attr_value);
									}
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.TEXT:
					String str = xpp.getText();
					str = str.trim();       
					if(verInfo != null && str != null && str.length() > 0) 
					{
						if(key.equals("viewer"))
							verInfo.info_se = str;
					}
					break;
				}

				eventType = xpp.next();   
			}

			// pick the entry matching the saved se, falling back to se "0"
			verInfo = null;
			ViewerVersionInfo info = null;
			for (int i = 0; i < arVersionInfo.size(); ++i) 
			{
				info = arVersionInfo.get(i);
				if(info != null)
				{
					// With a non-default saved se, only an exact match is taken here; with "0" or
					// an empty value, the first entry whose se is "0" is taken.
					if(mSavedSe.length() != 0 && !mSavedSe.equals("0")) 
					{
						if(info.info_se.equals(mSavedSe)) 
						{
							verInfo = new ViewerVersionInfo(info.info_se, info.info_ver, info.info_test, info.info_url, info.file_size);
							break;
						}
					}
					else
					{
						if(info.info_se.equals("0")) 
						{
							verInfo = new ViewerVersionInfo(info.info_se, info.info_ver, info.info_test, info.info_url, info.file_size);
							break;
						}
					}
				}
			}

			// Second pass for a non-default se that found no match: the first "0" entry is used,
			// and null is returned if there is none.
			if(verInfo == null && mSavedSe.length() > 0 && !mSavedSe.equals("0")) 
			{
				for(int i = 0; i < arVersionInfo.size(); ++i)
				{
					info = arVersionInfo.get(i);
					if(info != null && info.info_se.equals("0"))
					{
						verInfo = new ViewerVersionInfo(info.info_se, info.info_ver, info.info_test, info.info_url, info.file_size);
						break;
					}
				}
			}

			// The chosen entry is a new copy, so clearing the list does not affect the returned
			// value.
			arVersionInfo.clear();
			return verInfo;
		}

		return null;
	}


}
