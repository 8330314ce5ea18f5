/*
 * Holds one tagged JSON entry whose numeric type decides where its creation time is read, and
 * orders entries newest first by that time. compareTo gets both times through getCreateTimeString,
 * puts entries with no time last, and otherwise compares the time strings case-insensitively in
 * reverse.
 */
package com.jallabex.bravonix.data;

import com.jallabex.socialprinter.paser.JSONParser;
import com.jallabex.youframe.utils.YouFrameUtils;

import org.json.JSONObject;

public class InstagramTagJsonData implements Comparable<InstagramTagJsonData> {
    
    /**
     * Selects the JSON layout: 0 reads "created_time" at the top level, 1 reads
     * "taken_at_timestamp" under "node", and any other value gives no time.
     */
    public int _type = 0;
    public String _tag = "";
    public JSONObject _json = null;
    
    
    public InstagramTagJsonData() {
        
    }
    
    public InstagramTagJsonData(int type, String tag, JSONObject json) {
        _type = type;
        _tag = tag;
        _json = json;
    }

    /**
     * Returns "" when _json is null or _type is neither 0 nor 1, which compareTo treats as
     * untimed.
     */
    public String getCreateTimeString() {
        if (_type == 0) {
            return _json == null ? "" : JSONParser.getJsonStringValue(_json, "created_time");
        } else if (_type == 1) {
            return _json == null ? "" : JSONParser.getJsonStringValue(_json, "node", "taken_at_timestamp");
        }
        return "";
    }
    
    
    @Override
    public int compareTo(InstagramTagJsonData another) {
        // A null argument sorts after this entry.
        if (another == null) {
            return -1;
        } else {
            String timeThis = getCreateTimeString();
            // An entry without a time sorts after one that has it, so untimed entries collect at
            // the end; two untimed entries are equal.
            String timeAnother = another.getCreateTimeString();
            if (YouFrameUtils.isEmpty(timeThis)) {
                return YouFrameUtils.isEmpty(timeAnother) ? 0 : 1;
            }
            if (YouFrameUtils.isEmpty(timeAnother)) {
                return -1;
            }
            // Newer entries sort first
            return (timeThis.compareToIgnoreCase(timeAnother) <= 0) ? (timeThis.compareToIgnoreCase(timeAnother) < 0 ? 1 : 0) : -1;
        }
    }
}
