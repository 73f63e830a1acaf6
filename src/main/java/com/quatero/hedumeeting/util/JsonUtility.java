/*
 * Converts between Java objects, fastjson JSONObject trees and JSON text, and reads a picture path
 * out of a server reply. The JSONObject overloads turn the tree into text, log it and pass it to
 * the text decoders, so a null tree ends up as null through the blank-text check.
 * decode2WebUIEvent and jsonStringToJsonObject turn parse errors into null, while the
 * conference-info and WMS decoders let fastjson exceptions reach the caller.
 */
package com.quatero.hedumeeting.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.WMSEvent;
import com.quatero.hedumeeting.WebUIEvent;
import com.quatero.hedumeeting.WebUIEventConfInfo;

public class JsonUtility {
    private static final String TAG = "JsonUtility";

    public static String encode2JsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Returns null for null or empty text and for text that is not a JSON object.
     */
    public static WebUIEvent decode2WebUIEvent(String jsonString) {
        if(StringUtility.isBlank(jsonString)) {
            return null;
        }

        try {
            return JSON.parseObject(jsonString, WebUIEvent.class);
        } catch (JSONException e) {
            Log.w(TAG, "decode2WebUIEvent(), not an event: " + e.getMessage());
            return null;
        }
    }

    public static WebUIEventConfInfo decode2ConfInfo(String jsonString) {
        if(StringUtility.isBlank(jsonString)) {
            return null;
        }

        // Parse errors are not caught here; the same holds for decode2WMSEvent.
        return JSON.parseObject(jsonString, WebUIEventConfInfo.class);
    }

    public static WebUIEventConfInfo decode2ConfInfo(JSONObject jsonObj) {
        String jsStr = jsonObjectToJsonString(jsonObj);
        Log.d(TAG, "decode2ConfInfo(), jsonString:" + jsStr);
        return decode2ConfInfo(jsStr);
    }

    public static WMSEvent decode2WMSEvent(String jsonString) {
        if(StringUtility.isBlank(jsonString)) {
            return null;
        }

        return JSON.parseObject(jsonString, WMSEvent.class);
    }

    public static WMSEvent decode2WMSEvent(JSONObject jsonObj) {
        String jsStr = jsonObjectToJsonString(jsonObj);
        Log.d(TAG, "decode2WMSEvent(), jsonString:" + jsStr);
        return decode2WMSEvent(jsStr);
    }

    /**
     * Goes through text and back, so the result holds the object's serialized properties, not the
     * object itself.
     */
    public static JSONObject encode2JSONObject(Object obj) {
        String jsonString = encode2JsonString(obj);
        return jsonStringToJsonObject(jsonString);
    }

    public static String jsonObjectToJsonString(JSONObject jsonObj) {
        // Null maps to null, which decode2ConfInfo and decode2WMSEvent then treat as blank.
        return ((jsonObj != null) ? jsonObj.toJSONString() : null);
    }

    /**
     * Returns null for null or empty text instead of parsing it, and for text that is not a JSON
     * object.
     */
    public static JSONObject jsonStringToJsonObject(String jsonString) {
        if(jsonString != null && !jsonString.isEmpty()) {
            try {
                return JSON.parseObject(jsonString);
            } catch (JSONException e) {
                Log.w(TAG, "jsonStringToJsonObject(), not a JSON object: " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns data.localpicpath only when the integer status field equals 2000. A missing status
     * reads as 0 and, like any other value, yields "", as does a missing data object or an empty
     * path.
     */
    public static String parseWeMeetHeadingUrl(final String resp) {
        if(StringUtility.isBlank(resp)) {
            return "";
        }

        JSONObject root = JSON.parseObject(resp);
        int nStatus = root.getIntValue("status");
        if (nStatus != 2000) {
            Log.d(TAG, "parseWeMeetHeadingUrl(), status is error!");
            return "";
        }
        JSONObject data = root.getJSONObject("data");
        if (data != null) {
            String img = data.getString("localpicpath");
            if (!StringUtility.isBlank(img)) {
                return img;
            }
        }

        return "";
    }

}
