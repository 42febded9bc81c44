/*
 * Keeps one shared instance, created when the class loads, with a map from string keys to lists of
 * Receiver wrappers around target objects.
 */
package jp.co.ixvomex.awapi;

import java.util.ArrayList;
import java.util.HashMap;

public class AWapiNotificationCenter {
    /** インスタンス. */
    static AWapiNotificationCenter instance = new AWapiNotificationCenter();
    /** オブザーバー格納ハッシュマップ. */
    HashMap<String, ArrayList<Receiver>> observers = new HashMap<String, ArrayList<Receiver>>();

    static class Receiver {
        /** オブザーバー. */
        public Object target;

        /**
         * Private, so only this outer class can create Receivers.
         */
        private Receiver() {
        }
    }

    /**
     * インスタンスの取得.
     * @return AWapiNotificationCenter
     */
    public static AWapiNotificationCenter getInstance() {
        return instance;
    }
}
