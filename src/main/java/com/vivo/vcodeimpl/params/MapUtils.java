/*
 * Static helpers for string maps. They measure a map's byte size, read values with a fallback, and
 * convert between maps, org.json objects and JSON text. The conversions return null instead of
 * throwing for null input, empty maps and text that fails to parse.
 */
package com.vivo.vcodeimpl.params;

import android.text.TextUtils;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
    private static final String tag = TagUtil.getTag(MapUtils.class);

    /**
     * Sums the encoded lengths of non-empty keys and values. For example {"ab":"cd"} gives 4 with
     * single-byte characters. Null or empty strings add nothing, and a null or empty map gives 0.
     */
    public static int getByteSize(Map<String, String> extraValue) {
        int byteSize = 0;
        if (extraValue == null || extraValue.isEmpty()) {
            return byteSize;
        }
        for (String key : extraValue.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                byteSize += key.getBytes().length;
            }
            String value = extraValue.get(key);
            if (!TextUtils.isEmpty(value)) {
                byteSize += value.getBytes().length;
            }
        }
        return byteSize;
    }

    /**
     * A key present with a null value returns the default, the same as an absent key.
     */
    public static <T, P> P getOrDefault(Map<T, ? extends P> map, T key, P defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        P value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public static Map<String, String> jsonToMap(String jsonString) {
        // The text "null", in any letter case, is treated as no data.
        if (TextUtils.isEmpty(jsonString) || "null".equalsIgnoreCase(jsonString)) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            return jsonObjectToMap(jsonObject);
        } catch (JSONException e) {
            LogUtil.logWarning(tag, "JsonToMap parse json error!");
            return null;
        }
    }

    public static Map<String, String> jsonObjectToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        // Convert JSONObject to Map
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // A key whose getString throws is left out, so the map can hold fewer entries than the
            // object.
            try {
                data.put(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static String mapToJsonString(Map<String, String> dataMap) {
        // An empty map yields null, not "{}".
        if (dataMap == null || dataMap.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataMap);
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(tag, "map2json parse error ", e);
        }
        return null;
    }

    public static JSONObject mapToJsonObject(Map<String, String> dataMap) {
        if (dataMap == null || dataMap.size() == 0) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(dataMap);
            return jsonObject;
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(tag, "map2json parse error ", e);
        }
        return null;
    }

}
