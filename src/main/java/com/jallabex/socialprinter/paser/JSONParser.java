/*
 * Wraps org.json lookups so that a missing key or a wrong type yields a default instead of
 * throwing JSONException. The capitalised GetStringValue overloads return an empty string on
 * failure, while the getJsonStringValue overloads return null; both can step through one or two
 * nested objects before reading the string. getJsonObject parses text into an object, and
 * getJsonObjectArray and getJsonObjectAt step into arrays, so callers chain these helpers and
 * check each result for null.
 */
package com.jallabex.socialprinter.paser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	static public String GetStringValue(
			JSONObject mJSONObj, String mKey) {

		// Starts as the empty string, so a missing key returns "" rather than null.
		String rt = "";
		try {
			rt = mJSONObj.getString(mKey);
		} catch (JSONException e) {}
		return rt;
	}

	static public String GetStringValue(
			JSONObject jObj, String mJSONObjName,
			String mKey) {
		
		String rt = "";
		try {
			// A missing outer object is caught the same way as a missing mKey.
			rt = jObj.getJSONObject(mJSONObjName).getString(mKey);
		} catch (JSONException e) {}
		return rt;
	}
	static public String GetStringValue(
			JSONObject jObj, String mJSONObjParent,
			String mJSONObjChild, String mKey) {
		
		String rt = "";
		try {
			rt = jObj.getJSONObject(mJSONObjParent).getJSONObject(
				mJSONObjChild).getString(mKey);
		} catch (JSONException e) {}
		return rt;
	}
	
	static public JSONObject GetJSONObject(
			JSONObject jObj, String mKey) {
		
		JSONObject mobj = null;
		try {
			mobj = jObj.getJSONObject(mKey);
		} catch (JSONException e) {}
		return mobj;
	}
	
	// function get json object
    public static JSONObject getJsonObject(String jsonStr) {
        JSONObject jObj = null;
        try {
            // Malformed text leaves jObj null, so callers must check the result before use.
            jObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        return jObj;
    }
    
    public static JSONArray getJsonObjectArray(JSONObject mJSONObj,String jsonKey){
    	JSONArray data = null ;
    	if(mJSONObj == null) {
    		return null ;
    	}
    	try {
    		data = mJSONObj.getJSONArray(jsonKey);
    	} catch (JSONException e) {}
    	return data ;
    }
    
    public static JSONObject getJsonObjectAt(JSONArray mJSONArr,int position) {
    	JSONObject data = null ;
    	if(mJSONArr == null) {
    		return null ;
    	}
    	try {
    		// In org.json an out-of-range position throws JSONException, which is caught here, so
    		// the result is null.
    		data = (JSONObject) mJSONArr.get(position);
    	} catch (JSONException e) {}
    	return data ;
    }
    
    
    public static JSONObject getJsonObject(JSONObject mJSONObj,String jsonKey){
    	JSONObject data = null ;
    	try {
    		data = mJSONObj.getJSONObject(jsonKey);
    	} catch (JSONException e) {}
    	return data ;
    }
    
    public static String getJsonStringValue(JSONObject mJSONObj, String jsonKey) {
    	// Unlike GetStringValue, failure here returns null, so callers can tell a missing key from
    	// an empty value.
    	String data = null ;
    	if(mJSONObj == null) {
    		return null ;
    	}
    	try {
    		data = mJSONObj.getString(jsonKey) ;
    	} catch (JSONException e) {}
    	return data ;
    }
    
    public static String getJsonStringValue(JSONObject mJSONObj, String parentKey,String childKey) {
    	String res = null ;
    	if(mJSONObj == null) {
    		return null ;
    	}
    	try {
    		JSONObject   jObj = mJSONObj.getJSONObject(parentKey) ;
    		res = jObj.getString(childKey) ;
    	} catch (JSONException e) {}
    	return res ;
    }
    
    public static String getJsonStringValue(JSONObject mJSONObj,String parentKey,String firstChildKey,String secondsChildKey) {
    	String res = null ;
    	if(mJSONObj == null) {
    		return null ;
    	}
    	try {
    		JSONObject   jObj = mJSONObj.getJSONObject(parentKey) ;
    		jObj = jObj.getJSONObject(firstChildKey) ;
    		res = jObj.getString(secondsChildKey) ;
    	} catch (JSONException e) {}
    	return res ;
    }
}
