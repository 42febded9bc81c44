package jp.co.ixvomex.awapi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * リスト形式のレスポンス.
 */
public class AWapiResponseListObject {
    /** 項目. */
    public ArrayList<HashMap<String, String>> items;
    /** 開始位置. */
    public int startIndex;
    /** 総件数. */
    public int totalResults;
    /** ページあたりの件数. */
    public int itemsPerPage;
}
