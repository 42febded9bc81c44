/*
 * Converts org.json values into string maps, with each value in its toString form, so nested
 * objects and arrays become JSON text.
 */
package jp.co.ixvomex.awapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONを文字列のマップに変換する.
 */
public abstract class AWapiHelpers {
    /**
     * Each value becomes its string form; JSON null becomes null.
     */
    public static HashMap<String, String> jsonObjectToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // isNull is checked first, so JSON null maps to null rather than to the text "null".
            map.put(key, json.isNull(key) ? null : json.opt(key).toString());
        }
        return map;
    }

    /**
     * Every element of the array must be an object.
     */
    public static ArrayList<HashMap<String, String>> jsonArrayToList(JSONArray array) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for a non-object element, which fails the whole list.
            list.add(jsonObjectToMap(array.getJSONObject(i)));
        }
        return list;
    }
}
