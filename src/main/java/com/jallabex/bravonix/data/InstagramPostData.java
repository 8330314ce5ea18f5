/*
 * Wraps one social media post given as JSON and copies its author, caption, media URLs, and like
 * and comment counts into public fields. Two JSON layouts are read: an API style with nested user,
 * images and caption objects, and a flat layout keyed by post_id, which parseAttractt handles.
 * Search code then calls isValidResult and findMatchedTag, which read the search mode and query
 * from the shared SocialPrinterSingleton. compareTo sorts posts newest first. onCheckCarouselMedia
 * or startcheckCarouselMedia later downloads the post page to fill an empty profile picture and
 * swap extra picture URLs for the display URLs of the same files.
 */
package com.jallabex.bravonix.data;

import com.jallabex.socialprinter.SocialPrinterSingleton;
import com.jallabex.socialprinter.paser.JSONParser;
import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameDefine;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramPostData implements Comparable<InstagramPostData>{
	/**
	 * Copies the parsed fields of another post and shares its JSON object reference. The video,
	 * picture, thumbnail, size, extra picture and attractt flag fields are not copied, so they
	 * keep their defaults.
	 */
	public InstagramPostData(InstagramPostData data) {
		singleton = SocialPrinterSingleton.getInstance();
		
		mJSONObject = data.mJSONObject;
		mbUseLikeFilter = data.mbUseLikeFilter;
		mbTokenUserLiked = data.mbTokenUserLiked;
		mPostId = data.mPostId;
		mCreatedTime = data.mCreatedTime;
		mID = data.mID;
		mFrom = data.mFrom;
		mProfilePic = data.mProfilePic;
		mType = data.mType;
		mMessage = data.mMessage;
		mLink = data.mLink;
		mnLikesCnt = data.mnLikesCnt;
		mnCommentsCnt = data.mnCommentsCnt;
		mMatchedTag = data.mMatchedTag;
	}

	/**
	 * Always parses with parseAttractt, whatever layout the object has; only the two-argument
	 * constructor chooses between layouts.
	 */
	public InstagramPostData(JSONObject resultItem) {
		singleton = SocialPrinterSingleton.getInstance();
		
		mJSONObject = resultItem;
		parseAttractt();
	}
	
	/**
	 * Source JSON returned by getJSONObject; parseAttractt, parseLikes and parseComments read from
	 * it rather than from a parameter.
	 */
	private JSONObject mJSONObject;
	
	/**
	 * True only when user_has_liked is the exact string "true"; set only by the two-argument
	 * constructor and the copy constructor.
	 */
	public boolean mbTokenUserLiked;
		
	private SocialPrinterSingleton singleton = null;
		
	public String mPostId; 		// post_id
	/**
	 * In milliseconds: the created_time seconds value times 1000, so 1500000000 becomes
	 * 1500000000000.
	 */
	public long mCreatedTime; // created_time
	public String mID; // user_id
	public String mFrom; // user_name;
	public String mProfilePic;	
	public String mType;	// e.g. "video"

	public String mMessage; // text

	public String mVideo;
	public String mPicture0;
	/**
	 * Main picture URL, which getOrginalImgeUrl replaces with the link plus "media/?size=l"
	 * whenever a link exists, while mPicture0 keeps the parsed URL.
	 */
	public String mPicture;		// large

	public String mThumb;
	public String mLink;	
	public int mnLikesCnt = 0;
	public int mnCommentsCnt = 0;
	
	public int mnPictureW = 0;
	public int mnPictureH = 0;
	
	public String mMatchedTag;	
	public String mFbvUrl;	

	/**
	 * Extra carousel picture URLs in item order, excluding the item whose file name ends
	 * mPicture0; stays null when there are none. __onCheckCarouselMedia may replace entries, while
	 * marAdiitionalPic0 keeps the URLs as first parsed at the same indexes.
	 */
	public ArrayList<String> marAdiitionalPic = null;
	public ArrayList<String> marAdiitionalPic0 = null;
	public ArrayList<String> marLikesId = new ArrayList<String>();
	
	/**
	 * Set before any page check runs, so a check is not repeated while a profile picture is set.
	 */
	private boolean mbAllPicParsed = false;
	
	/**
	 * A missing id with a present post_id selects the flat layout; otherwise fields come from
	 * nested paths such as user/id and images/standard_resolution/url.
	 */
	public InstagramPostData(JSONObject obj, boolean bUseLikeFilter) {
		singleton = SocialPrinterSingleton.getInstance();
		
		mJSONObject = obj;
		mbUseLikeFilter = bUseLikeFilter;
		mbTokenUserLiked = "true".equals(JSONParser.getJsonStringValue(obj, "user_has_liked"));
		
		mPostId = JSONParser.getJsonStringValue(mJSONObject, "id");
	
	
		// Returning here skips parseLikes and parseComments, because parseAttractt already reads
		// both counts from plain likes and comments values.
		if(mPostId == null && JSONParser.getJsonStringValue(mJSONObject, "post_id")!=null)	// web site attractt
		{
			parseAttractt();
			return;
		}
		
		
		mCreatedTime = YouFrameUtils.getSafeLong(JSONParser.getJsonStringValue(mJSONObject, "created_time"))*1000;	
		mID = JSONParser.getJsonStringValue(mJSONObject, "user", "id");
		mFrom = JSONParser.getJsonStringValue(mJSONObject, "user", "username");
		mProfilePic = JSONParser.getJsonStringValue(mJSONObject, "user", "profile_picture");
		// Author fields default to empty strings so that later equals and isEmpty calls get a
		// string; isValidResult compares mID with equals.
		if(mID == null)	mID = "";
		if(mFrom == null)	mFrom = "";
		if(mProfilePic == null)	mProfilePic = "";
		
		mType = JSONParser.getJsonStringValue(mJSONObject, "type");		
		mMessage = JSONParser.getJsonStringValue(mJSONObject, "caption", "text");
		mLink = JSONParser.getJsonStringValue(mJSONObject, "link");
		
		mPicture0 = JSONParser.getJsonStringValue(mJSONObject, "images", "standard_resolution", "url");
		
		mPicture = mPicture0;
		if(mPicture!=null)
			mPicture = getOrginalImgeUrl(mPicture, true);
		
		// With a link, the thumbnail is the link plus "media/?size=m", so a link ending "/p/abc/"
		// gives "/p/abc/media/?size=m". Without a link, the standard image URL is used.
		mThumb = (mLink==null) ? mPicture0 : mLink + "media/?size=m";		
		
		mnPictureW  = YouFrameUtils.getSafeInteger(JSONParser.getJsonStringValue(mJSONObject, "images", "standard_resolution", "width"));
		mnPictureH  = YouFrameUtils.getSafeInteger(JSONParser.getJsonStringValue(mJSONObject, "images", "standard_resolution", "height"));
		
		if(mType.equals("video"))
			mVideo = JSONParser.getJsonStringValue(mJSONObject, "videos", "standard_resolution", "url");
		
		// Items are skipped when null, when they have no standard URL, or when their file name
		// ends the main picture URL, so the main picture is not listed twice. With mPicture0
		// ending a.jpg and items a.jpg, b.jpg and c.jpg, only b.jpg and c.jpg are added.
		JSONArray obj_arr = JSONParser.getJsonObjectArray(mJSONObject, "carousel_media");
		if(obj_arr != null && obj_arr.length() > 0) {
			for(int i = 0; i < obj_arr.length(); i++) {
				JSONObject itemObj = JSONParser.getJsonObjectAt(obj_arr, i);
				if(itemObj == null)
					continue;
				String picUrl = JSONParser.getJsonStringValue(itemObj, "images", "standard_resolution", "url");
				String picUrlorg = picUrl;
				if(YouFrameUtils.isEmpty(picUrl))
					continue;
				String filename0 = YouFrameUtils.getFilenameFromPath(picUrl);
				if(YouFrameUtils.isEmpty(filename0)==false && mPicture0!=null) {
					if(mPicture0.endsWith(filename0))
						continue;
				}
				
				if(marAdiitionalPic == null) marAdiitionalPic = new ArrayList<String>();
				marAdiitionalPic.add(picUrl);
				if(marAdiitionalPic0 == null) marAdiitionalPic0 = new ArrayList<String>();
				marAdiitionalPic0.add(picUrlorg);				
			}
		}
		
		// Both counts accept either an object with a count member or a plain value.
		parseLikes();
		parseComments();
	}


	/**
	 * Returns the first tag that matches the earliest keyword of the comma or semicolon separated
	 * query, ignoring case, after each keyword is given exactly one leading #. For query
	 * "##Cat;dog" with tags [#dog, #CAT], "#Cat" is checked first and "#CAT" is returned. Null
	 * tags, an empty query or no match give null.
	 */
	public static String getMatchedTag(ArrayList<String> arTag, String seachQuery) {
			String tag = null;
			
			if(arTag == null || YouFrameUtils.isEmpty(seachQuery))
				return tag;
			List<String> arKeyword = YouFrameUtils.splitCommaSemiColon(seachQuery);
			if(arKeyword == null || arKeyword.size() == 0)
				return tag;
			
			for(int i=0; i < arKeyword.size(); i++) {
				String matchKeyword = arKeyword.get(i);
				while (matchKeyword.startsWith("#"))
					matchKeyword = matchKeyword.substring(1);
				matchKeyword = "#" + matchKeyword;
				
				for(int j=0; j<arTag.size(); j++) {
					tag = arTag.get(j);
					if(YouFrameUtils.isEmpty(tag)==false && tag.equalsIgnoreCase(matchKeyword)){
						return tag;
					}
				}
			}
			// Reset because tag still holds the last compared entry after the loops finish.
			tag = null;
			return tag;
		}

	/**
	 * Takes the text from the first # to the first space after the last #, passes it through
	 * YouFrameUtils.split for newline, tab, space and comma, drops words not starting with #, then
	 * cuts joined tags apart. Returns null for an empty message or one without #.
	 */
	public static ArrayList<String> getTagStringList(String msg) {
		if (YouFrameUtils.isEmpty(msg) || msg.contains("#") == false)
			return null;
		
		int i=0, a, b = -1;	
		a = msg.indexOf("#");
		b = msg.lastIndexOf("#");
		
		if(a == -1 || b == -1) return null;
		
		// Ends the span at the first space after the last #, or at the end of the message, so the
		// last tag stays whole.
		b = msg.indexOf(" ", b);

		String tagString;
		if(b == -1) tagString = msg.substring(a);
		else tagString = msg.substring(a, b);
		
		ArrayList<String> arTag = new ArrayList<String>();
		arTag.add(tagString);
				
		arTag = YouFrameUtils.split( arTag, "\n");   
		arTag = YouFrameUtils.split( arTag, "\t");
		arTag =  YouFrameUtils.split( arTag, " ");  
		arTag =  YouFrameUtils.split( arTag, ",");  

		// remove non tag string
		for(i=arTag.size()-1; i>=0; i--) {
			String tag = arTag.get(i);
			if(YouFrameUtils.isEmpty(tag) || !tag.startsWith("#"))
				arTag.remove(i);
		}
		
		// split joined tags such as "#a#b" into separate words
		ArrayList<String> arWord = new ArrayList<String>();
		for(i=0; i<arTag.size(); i++) {
			String tag = arTag.get(i);
			// Searching from index 1 skips the current piece's own leading #. For "#a#b", idx is
			// 2, so "#a" is added and "#b" is handled next. For "##a", idx is 1, so nothing is
			// added and only "#a" is kept.
			a = 1;
			while(true) {
				int idx = tag.indexOf("#", a);
				if(idx == -1) {				
					arWord.add(tag);
					break;
				}
				
				if(idx > 1) {
					String str1 = tag.substring(0, idx);
					arWord.add(str1);
				}
				tag = tag.substring(idx);
			}
		}
		arTag.clear();
		return arWord;		
	}
	
	/**
	 * In search mode, picks the caption tag matching the given query, or the singleton's query
	 * when the given one is empty. With no match it falls back to that query with one leading #,
	 * cut at the first comma and then at the first semicolon, so "cat,dog" gives "#cat".
	 * Exceptions are logged. In other modes the singleton's query is stored unchanged.
	 */
	public void findMatchedTag(String curSearchQuery) {
		if(singleton.mnSearchType == YouFrameDefine.FEED_TYPE_SEARCH) {
			try {
				ArrayList<String> arTag = getTagStringList(mMessage);
				mMatchedTag = getMatchedTag(arTag, YouFrameUtils.isEmpty(curSearchQuery) ?  singleton.mSearchQuery : curSearchQuery);
				if(mMatchedTag == null) {
					mMatchedTag = (YouFrameUtils.isEmpty(curSearchQuery) ?  singleton.mSearchQuery : curSearchQuery);
					
					while (mMatchedTag.startsWith("#"))
						mMatchedTag = mMatchedTag.substring(1);
					
					mMatchedTag = "#" + mMatchedTag;					
					
					int nIdx;
					nIdx = mMatchedTag.indexOf(",");
					if(nIdx != -1)
						mMatchedTag = mMatchedTag.substring(0, nIdx);
					nIdx = mMatchedTag.indexOf(";");
					if(nIdx != -1)
						mMatchedTag = mMatchedTag.substring(0, nIdx);
				}
			} catch(Exception e) {
				DebugLog.elog("findMatchedTag() " +e.toString());
			}
		}
		else {
			mMatchedTag = singleton.mSearchQuery;
		}
	}

	/**
	 * Newer posts sort first: a later mCreatedTime compares as less, equal times give 0, and a
	 * null argument gives -1.
	 */
	@Override
	public int compareTo(InstagramPostData another) {
		if(another == null)
			return -1;
		if (mCreatedTime<another.mCreatedTime)
            return 1;
        else if (mCreatedTime<=another.mCreatedTime)
            return 0;
        else  
        	return -1;
	}
	
	/**
	 * In from mode, a post is valid only when its author id equals the singleton's timeline id. In
	 * search mode, the lowercased caption must contain some keyword as a plain substring after its
	 * leading # marks are removed, so "#Cat" matches "my cats". An empty caption or query gives
	 * false, and any other mode gives true.
	 */
	public boolean isValidResult() {
		boolean bRetCheck = false;
		if(singleton.mnSearchType == YouFrameDefine.FEED_TYPE_FROM) {
			bRetCheck = mID.equals(singleton.mTimeLineId);
		} else if(singleton.mnSearchType == YouFrameDefine.FEED_TYPE_SEARCH) {
			if(YouFrameUtils.isEmpty(mMessage))
				return bRetCheck;
			List<String> arKeyword = YouFrameUtils.splitCommaSemiColon(singleton.mSearchQuery);
			if(arKeyword == null || arKeyword.size() == 0)
				return bRetCheck;
			
			String msg = mMessage.toLowerCase();
			for(int i=0; i < arKeyword.size(); i++) {
				String matchKeyword = arKeyword.get(i);
				while (matchKeyword.startsWith("#"))
					matchKeyword = matchKeyword.substring(1);
					
				if (msg.contains(matchKeyword.toLowerCase()))
					return true;
			}
		} else {
			bRetCheck = true;
		}
		return bRetCheck;
	}
	
	/**
	 * Reads flat top-level keys such as post_id, user_name, text, keyword, standard_image and
	 * hd_image, turns off the like filter, and marks the post for isAttracttPost.
	 */
	public void parseAttractt() {
			mbUseLikeFilter = false;			
			mbAttracttPost = true;
			
			mPostId = JSONParser.getJsonStringValue(mJSONObject, "post_id");		
			mCreatedTime = YouFrameUtils.getSafeLong(JSONParser.getJsonStringValue(mJSONObject, "created_time"))*1000;	
			mID = JSONParser.getJsonStringValue(mJSONObject, "user_id");
			mFrom = JSONParser.getJsonStringValue(mJSONObject, "user_name");
			mProfilePic = JSONParser.getJsonStringValue(mJSONObject, "profile_image");
			if(mID == null)	mID = "";
			if(mFrom == null)	mFrom = "";
			if(mProfilePic == null)	mProfilePic = "";
			
			mType = JSONParser.getJsonStringValue(mJSONObject, "type");		
			mMessage = JSONParser.getJsonStringValue(mJSONObject, "text");
			mMatchedTag =  JSONParser.getJsonStringValue(mJSONObject, "keyword");
			mLink = JSONParser.getJsonStringValue(mJSONObject, "link");
			
			// The keyword gets exactly one leading #, so "##sun" becomes "#sun".
			if(mMatchedTag != null) {
				while (mMatchedTag.startsWith("#"))
					mMatchedTag = mMatchedTag.substring(1);
				mMatchedTag = "#" + mMatchedTag;
			}
			
			mPicture0 = JSONParser.getJsonStringValue(mJSONObject, "standard_image");
			mPicture = JSONParser.getJsonStringValue(mJSONObject, "hd_image");		

			// With no hd_image, or one equal to standard_image, mPicture0 keeps the standard URL
			// and mPicture gets the link-based large URL when a link exists. With a distinct
			// hd_image, mPicture0 takes the HD URL, so the carousel filter below compares file
			// names against it.
			if(mPicture0 != null && (mPicture==null || mPicture0.equals(mPicture))) {
				mPicture = mPicture0;
				mPicture = getOrginalImgeUrl(mPicture0, true);
			} else if(mPicture0 != null && mPicture!=null && mPicture0.equals(mPicture)==false) {
				mPicture0 = mPicture;
				mPicture = getOrginalImgeUrl(mPicture, true);
			} 

			if(mType.equals("video"))
				mVideo = JSONParser.getJsonStringValue(mJSONObject, "video");
			
			// Only carousel parsing is inside the try, so a malformed carousel is logged and the
			// counts below are still read.
			try {
				JSONArray obj_arr = JSONParser.getJsonObjectArray(mJSONObject, "carousel_media");
				if(obj_arr != null && obj_arr.length() > 0 ) {
					for(int i = 0; i < obj_arr.length(); i++) {
						JSONObject obj = JSONParser.getJsonObjectAt(obj_arr, i);
						if(obj == null)
							continue;
						String picUrl = JSONParser.getJsonStringValue(obj, "images", "standard_resolution", "url");
						String picUrlorg = picUrl;
						if(YouFrameUtils.isEmpty(picUrl))
							continue;
						String filename0 = YouFrameUtils.getFilenameFromPath(picUrl);
						if(YouFrameUtils.isEmpty(filename0)==false && mPicture0!=null) {
							if(mPicture0.endsWith(filename0))
								continue;
						}
						
						if(marAdiitionalPic == null) marAdiitionalPic = new ArrayList<String>();
						marAdiitionalPic.add(picUrl);
						if(marAdiitionalPic0 == null) marAdiitionalPic0 = new ArrayList<String>();
						marAdiitionalPic0.add(picUrlorg);						
					}
				}
				else {
					// carousel_media given as a raw string: cut it into one {"images"...} object per item
					String carousel_media = JSONParser.getJsonStringValue(mJSONObject, "carousel_media");
					// Each pass cuts from one {"images" marker up to the next one and parses that
					// piece with the same filters as the array case. The next search starts 9
					// characters on, the length of {"images", so the current marker is not found
					// again. The loop ends when no marker is left.
					while(YouFrameUtils.isEmpty(carousel_media)==false) {
						int imgIdx = carousel_media.indexOf("{\"images\"");
						if(imgIdx!=-1) { 
							String temp;
							int imgIdx2 = carousel_media.indexOf("{\"images\"", imgIdx + 9);
							if(imgIdx2==-1)  {
								temp = carousel_media;
								carousel_media = null;
							} else {
								temp = carousel_media.substring(imgIdx, imgIdx2);
								carousel_media = carousel_media.substring(imgIdx2);								
							}
							// Drops anything after the last }, such as a separating comma, so the
							// piece parses as a single object.
							imgIdx2 = temp.lastIndexOf("}");
							if(imgIdx2 == -1)
								continue;
							temp = temp.substring(0, imgIdx2 + 1);
							JSONObject obj = JSONParser.getJsonObject(temp);
							if(obj == null)
								continue;
							
							String picUrl = JSONParser.getJsonStringValue(obj, "images", "standard_resolution", "url");
							String picUrlorg = picUrl;
							if(YouFrameUtils.isEmpty(picUrl))
								continue;
							String filename0 = YouFrameUtils.getFilenameFromPath(picUrl);
							if(YouFrameUtils.isEmpty(filename0)==false && mPicture0!=null) {
								if(mPicture0.endsWith(filename0))
									continue;
							}
							
							if(marAdiitionalPic == null) marAdiitionalPic = new ArrayList<String>();
							marAdiitionalPic.add(picUrl);
							if(marAdiitionalPic0 == null) marAdiitionalPic0 = new ArrayList<String>();
							marAdiitionalPic0.add(picUrlorg);							
						} else {
							break;
						}
					}
				}
			} catch(Exception e) {
				
				DebugLog.elog("parseAttractt() " + e.toString());
			}						
			
			
			// Counts come from plain likes and comments values through getSafeInteger.
			mnLikesCnt = YouFrameUtils.getSafeInteger(JSONParser.getJsonStringValue(mJSONObject, "likes"));
			mnCommentsCnt = YouFrameUtils.getSafeInteger(JSONParser.getJsonStringValue(mJSONObject, "comments"));
	}
	
	public boolean isAttracttPost() {
		return mbAttracttPost;
	}
	
	private boolean mbUseLikeFilter = false;  
	private String mCommentFilter = null;
	private boolean mbAttracttPost = false;
	
	public JSONObject getJSONObject() { return mJSONObject; }
	
	public int getLikesCount() { return mnLikesCnt;	}	
	public int getAllCommentsCount() { return mnCommentsCnt; }


	/**
	 * Accepts likes either as an object with a count member, so {"count": 12} gives 12, or as a
	 * plain value on the post.
	 */
	public void parseLikes() {
		JSONObject obj = JSONParser.getJsonObject(mJSONObject, "likes");
		if(obj == null)
			mnLikesCnt = YouFrameUtils.getSafeInteger(JSONParser.GetStringValue(mJSONObject, "likes"));
		else
			mnLikesCnt = YouFrameUtils.getSafeInteger(JSONParser.GetStringValue(obj, "count"));
	}
	
	private  void parseComments() {		
		JSONObject obj = JSONParser.getJsonObject(mJSONObject, "comments");
		if(obj == null) {
			mnCommentsCnt = YouFrameUtils.getSafeInteger(JSONParser.GetStringValue(mJSONObject, "comments"));			
		}
		else {
			mnCommentsCnt = YouFrameUtils.getSafeInteger(JSONParser.GetStringValue(obj, "count"));			
		}
	}
	
	public int getCommentsCount() { return mnCommentsCnt; }
	
	/**
	 * Copies only the two counts; a null post leaves them unchanged.
	 */
	public void copyCommentLikeData(InstagramPostData igPost) {
		if(igPost != null) {
			mnCommentsCnt = igPost.mnCommentsCnt;			
			mnLikesCnt = igPost.mnLikesCnt;
		}
	}
	
	public void checkCommentLikesFilterId(String fbAppId) {		
	}
	
	public int getAdiitionalPicCount() { return marAdiitionalPic == null ? 0 : marAdiitionalPic.size(); }
	/**
	 * An index at or past the end, or a null list, gives null instead of throwing.
	 */
	public String getAdiitionalPicUrlAt(int idx) { return (marAdiitionalPic == null || idx >= marAdiitionalPic.size()) ? null : marAdiitionalPic.get(idx); }	
	
	public String getThumbnailPath() {
		// For post id "123", this gives the storage path plus
		// "/SocialPrinter/Thumbnail/123_thumb.jpg".
		return singleton.getStoragePath() + "/SocialPrinter/Thumbnail/" + mPostId + "_thumb.jpg";
	}
	
	/**
	 * For the main picture with a link, returns the link plus "media/?size=l", so "/p/abc/"
	 * becomes "/p/abc/media/?size=l"; otherwise the URL is returned unchanged.
	 */
	private String getOrginalImgeUrl(String imgUrl, boolean bMain) {		
		if(bMain && mLink != null)
			return mLink + "media/?size=l";
		
		return imgUrl;
	}
	
	/**
	 * Runs the page check on a new thread and returns at once, so mProfilePic and marAdiitionalPic
	 * may change after this returns. It skips only when a profile picture is set and there is no
	 * link, an earlier run, or no extra picture. With an empty profile picture it always starts a
	 * check.
	 */
	public void startcheckCarouselMedia() {		
		if( (mLink == null || mbAllPicParsed || marAdiitionalPic == null || marAdiitionalPic.size() == 0) && YouFrameUtils.isEmpty(mProfilePic) == false)
			return;

		mbAllPicParsed = true;
		
		new Thread(new Runnable()  {
			  public void run() {
					try {
						__onCheckCarouselMedia();
					} catch(Exception e) {
						DebugLog.elog("onCheckCarouselMedia()" + e.toString());
					}	
				}}).start();					
	}
	
	/**
	 * Static, so the count is shared by every post; it only numbers the log lines of synchronous
	 * runs.
	 */
	private static int mnCarouselCheckCount = 0;
	/**
	 * Same guard and flag as startcheckCarouselMedia, but the check runs on the calling thread,
	 * which blocks on the downloads.
	 */
	public void onCheckCarouselMedia() {		
		if( (mLink == null || mbAllPicParsed || marAdiitionalPic == null || marAdiitionalPic.size() == 0) && YouFrameUtils.isEmpty(mProfilePic) == false)
			return;

		mbAllPicParsed = true;
		
		try {		
			int cnt = ++mnCarouselCheckCount;
			DebugLog.elog("startcheckCarouselMedia() 111 " + cnt);
			__onCheckCarouselMedia();
			DebugLog.elog("startcheckCarouselMedia() 999 " + cnt);
		} catch(Exception e) {
			DebugLog.elog("onCheckCarouselMedia()" + e.toString());
		}
	}
	
	/**
	 * Extracts the object assigned to window._sharedData in an HTML page, from the first { after
	 * that marker to the last } before the next </script>. An empty response or any missing marker
	 * gives null.
	 */
	private String getJsonResponseFromHtml(String response) {
		String retString = null;
		if(YouFrameUtils.isEmpty(response)==false) {
			int  stIdx = response.indexOf("window._sharedData");
			if(stIdx!=-1) {
				stIdx = response.indexOf("{", stIdx);
				if(stIdx!=-1) {
					int endIdx = response.indexOf("</script>", stIdx);
					if(endIdx != -1) {
						endIdx = response.lastIndexOf("}", endIdx);
						if(endIdx != -1)
							retString = response.substring(stIdx, endIdx + 1);
					}
				}
			}
		}
		
		return retString;
	}
	/**
	 * Fetches the link with "?__a=1" added, then the plain link, and falls back to JSON embedded
	 * in the HTML under entry_data/PostPage[0]. From graphql/shortcode_media it fills an empty
	 * profile picture and updates extra pictures. Each failed step logs and returns, leaving the
	 * remaining fields unchanged.
	 */
	private void __onCheckCarouselMedia() {
		if(mLink != null) {
			String srcUrl = mLink + "?__a=1";
			String response = YouFrameUtils.downloadString(srcUrl);
			
			JSONObject jObj = null;

			if(YouFrameUtils.isEmpty(response))
				response = YouFrameUtils.downloadString(mLink);
						
			if(YouFrameUtils.isEmpty(response)) {
				DebugLog.elog("onCheckCarouselMedia() response NULL");
				return;
			}	
			
			jObj = JSONParser.getJsonObject(response);			
			if(jObj == null) {
				response = getJsonResponseFromHtml(response);
				if(YouFrameUtils.isEmpty(response)==false) {
					jObj = JSONParser.getJsonObject(response);
					jObj = JSONParser.getJsonObject(jObj, "entry_data");
					if(jObj != null) {
						JSONArray jArr = JSONParser.getJsonObjectArray(jObj, "PostPage");					
						jObj = null;
						if(jArr != null && jArr.length() > 0)
							jObj = JSONParser.getJsonObjectAt(jArr, 0);
					}						
				}
				if(jObj == null) {
					DebugLog.elog("onCheckCarouselMedia() Failed to Load page 111 !!!!");
					return;
				}
			}
			
			jObj = JSONParser.getJsonObject(jObj, "graphql");
			if(jObj == null) {
				DebugLog.elog("onCheckCarouselMedia() Failed to Load page 222 !!!!");
				return;
			}
			jObj = JSONParser.getJsonObject(jObj, "shortcode_media");
			if(jObj == null) {
				DebugLog.elog("onCheckCarouselMedia() Failed to Load page 333 !!!!");
				return;
			}
			
			if(YouFrameUtils.isEmpty(mProfilePic))
				mProfilePic = JSONParser.getJsonStringValue(jObj, "owner", "profile_pic_url");
			
			// With no extra pictures, only the profile picture needed this page.
			if(marAdiitionalPic == null || marAdiitionalPic.size()==0)
				return;			
			
			jObj = JSONParser.getJsonObject(jObj, "edge_sidecar_to_children");
			if(jObj == null) {
				DebugLog.elog("onCheckCarouselMedia() Failed to Load page 444 !!!!");
				return;
			}
			
			JSONArray jArr = JSONParser.getJsonObjectArray(jObj, "edges");
			if(jArr == null || jArr.length()==0) {				
				DebugLog.elog("onCheckCarouselMedia() data Empty");
				return;
			}
			
			// replace additional pictures with the full size urls of the same files
			for(int i = 0; i < jArr.length(); i++) {
				JSONObject obj = JSONParser.getJsonObjectAt(jArr, i);
				if(obj == null)
					continue;
				String picUrl = JSONParser.getJsonStringValue(obj, "node", "display_url");
				if(YouFrameUtils.isEmpty(picUrl))
					continue;
				String remoteFilename = YouFrameUtils.getFilenameFromPath(picUrl);
				// The main picture's file is skipped because it is never in the extra list.
				if(YouFrameUtils.isEmpty(remoteFilename) || (mPicture0!=null && mPicture0.endsWith(remoteFilename)) )
					continue;
				// Replaces only the first entry whose URL ends with the same file name. A file not
				// already listed is not added, and marAdiitionalPic0 keeps the URLs as first
				// parsed.
				for(int j=0; j<marAdiitionalPic.size(); j++) {
					String picUrl0 = marAdiitionalPic.get(j);
					if(picUrl0 != null && picUrl0.endsWith(remoteFilename)){
						marAdiitionalPic.set(j, picUrl);
						break;
					}
				}
			}
		}
		
	}
}
