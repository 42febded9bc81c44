/*
 * Turns JSON bodies from the AW server into a JSONObject, a flat string map, a success flag or a
 * paged list object. Each public method parses the body with org.json, then prints any
 * JSONException and rethrows it wrapped in a RuntimeException, so callers only see unchecked
 * failures. parseSuccess and parseList first pass the parsed object to checkResult, which insists
 * on a "ret" key whenever "entry" is absent or null. AWapiHelpers does the conversion into maps
 * and lists.
 */
package jp.co.ixvomex.awapi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AWサーバからのレスポンスをパースする
 */
public abstract class AWapiResponseParser {

    /******************************************************************/
    /************************  外部 Method ***************************/
    /******************************************************************/
    public static JSONObject parseObject(String jsonBody)
    {
        try {
            return new JSONObject(jsonBody);
        }catch(JSONException e)
        {
            e.printStackTrace();
            throw new RuntimeException("json error",e);
        }
    }
    public static HashMap<String,String>parseEntryMap(String jsonBody,String entryKey)
    {
        try{
            JSONObject json = new JSONObject(jsonBody);
            // A null or empty entryKey maps the top-level object itself; otherwise the named child
            // is mapped, and a missing or non-object child throws.
            if(entryKey != null &&  entryKey.length() > 0)
            {
                json = json.getJSONObject(entryKey);
            }
            return AWapiHelpers.jsonObjectToMap(json);
        }catch(JSONException e){
            e.printStackTrace();
            throw new RuntimeException("json error",e);
        }
    }
    public  static Boolean parseSuccess(String jsonBody,String retKey)
    {
        try{
            boolean bret = false;
            JSONObject json = new JSONObject(jsonBody);
            // Validation comes before reading retKey, so a body lacking both "entry" and "ret"
            // fails even when no retKey is given.
            checkResult(json);
            if(retKey != null && retKey.length() > 0)
            {
                int ret = json.getInt(retKey);
                // Only 0 counts as success, so "ret":1 yields false; a non-numeric value throws.
                bret = ret == 0;
            }else {
                bret = true;
            }
            return bret;
        }catch(JSONException e){
            e.printStackTrace();
            throw new RuntimeException("json error",e);
        }
    }

    public static AWapiResponseListObject parseList(String jsonBody,String listKey){

        try{
            JSONObject json = new JSONObject(jsonBody);
            checkResult(json);
            // listKey must name an array in the body, otherwise getJSONArray throws.
            ArrayList<HashMap<String,String>>list = AWapiHelpers.jsonArrayToList(json.getJSONArray(listKey));
            AWapiResponseListObject listObj = new AWapiResponseListObject();
            listObj.items = list;
            // If "totalResults" is present, "startIndex" and "itemsPerPage" must be numeric too,
            // or getInt throws. Without it, the total is the item count, so 5 items give
            // totalResults 5, and the paging fields are not set here.
            if(!json.isNull("totalResults"))
            {
                listObj.startIndex = json.getInt("startIndex");
                listObj.totalResults = json.getInt("totalResults");
                listObj.itemsPerPage = json.getInt("itemsPerPage");
            }else
            {
                listObj.totalResults = list.size();
            }
            return listObj;
        }catch(JSONException e){
            e.printStackTrace();
            throw new RuntimeException("json error",e);
        }
    }
    /******************************************************************/
    /************************  内部 Method ***************************/
    /******************************************************************/
    // Without "entry", a missing "ret" throws JSONException.
    static private void checkResult(JSONObject json) throws JSONException
    {
        if(json.isNull("entry"))
        {
            // The read value is discarded; getInt also throws when "ret" holds a non-numeric
            // string.
            int ret = json.getInt("ret");
        }
    }

}
