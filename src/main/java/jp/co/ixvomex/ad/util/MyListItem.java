package jp.co.ixvomex.ad.util;

import java.util.HashMap;

/**
 * 広告1件の設定値 (名前 -> 値).
 */
public class MyListItem {
    /** 設定値. */
    public HashMap<String, String> entries = new HashMap<String, String>();

    /**
     * A second put under the same key replaces the earlier value.
     */
    public void put(String key, String value) {
        entries.put(key, value);
    }

    /** The value stored under key, or null. */
    public String getValue(String key) {
        return entries.get(key);
    }
}
