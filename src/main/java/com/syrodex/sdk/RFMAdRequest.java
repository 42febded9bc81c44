package com.syrodex.sdk;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What an ad request asks the server for: who asks, the size, interstitial or not. */
public class RFMAdRequest {
    public enum VastAdPosition { PRE, MID, POST }

    private String serverName;
    private String pubId;
    private String appId;
    /**
     * Stored as float but always sent truncated to int.
     */
    private float adWidth;
    private float adHeight;
    private boolean interstitial;
    private boolean cacheableAd;
    private boolean nativeAd;

    /** server is the ad server's base URL (the request goes to server + "ad_request"). */
    public void setRFMParams(String server, String pubId, String appId) {
        // "ad_request" is appended directly, so server must end with its separator, e.g. a base
        // ending in "/".
        this.serverName = server;
        this.pubId = pubId;
        this.appId = appId;
    }

    public void setAdDimensionParams(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public void setRFMAdAsInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public String getRFMServerName() { return serverName; }
    public String getRFMPubId() { return pubId; }
    public String getRFMAppId() { return appId; }
    public float getRFMAdWidth() { return adWidth; }
    public float getRFMAdHeight() { return adHeight; }
    public boolean isAdInterstitial() { return interstitial; }
    public boolean isAdNative() { return nativeAd; }
    /**
     * Always false in this class.
     */
    public boolean hasRequestedCustomData() { return false; }
    public boolean isCacheableAd() { return cacheableAd; }

    /**
     * Package-private: only the SDK marks a request as native.
     */
    void setAdNative(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setCacheableAd(boolean cacheable) {
        this.cacheableAd = cacheable;
    }

    /** The POST parameters of the ad request (a list the request task adds to). */
    public List<Pair<String, String>> createRFMRequestParamsList(Context context) {
        // A new mutable list on each call, so subclasses and the request task can append to it.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // pub_id and app_id are added even when null; DefaultHttpConnection then sends them as
        // empty values.
        params.add(new Pair<String, String>("pub_id", pubId));
        params.add(new Pair<String, String>("app_id", appId));
        params.add(new Pair<String, String>("w", Integer.toString((int) adWidth)));
        params.add(new Pair<String, String>("h", Integer.toString((int) adHeight)));
        params.add(new Pair<String, String>("interstitial", interstitial ? "1" : "0"));
        if (nativeAd) params.add(new Pair<String, String>("native", "1"));
        // bundle is the app's package name and is left out when there is no context.
        if (context != null) params.add(new Pair<String, String>("bundle", context.getPackageName()));
        return params;
    }

    /** The advertising id and its tracking flag as request parameters; empty when there is no id. */
    public static List<Pair<String, String>> getAdvertisingParams(HashMap<String, String> info) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // lat is sent only with an id; a missing flag becomes an empty value.
        if (info != null && info.get("AdvertisingId") != null) {
            params.add(new Pair<String, String>("adid", info.get("AdvertisingId")));
            params.add(new Pair<String, String>("lat", info.get("LimitedAdTracking")));
        }
        return params;
    }

    public String getRequestInfo() {
        // The same size and interstitial values as the POST parameters, as a readable URL without
        // pub_id, e.g. "&w=320&h=50&interstitial=0".
        return serverName + "ad_request?app_id=" + appId + "&w=" + (int) adWidth + "&h=" + (int) adHeight
                + "&interstitial=" + (interstitial ? 1 : 0);
    }

    public String toReportString() {
        return "pub_id=" + pubId + ", app_id=" + appId + ", " + getRequestInfo();
    }

    /** Only a custom request class (an SDK extension) performs its own request. */
    public void performRequest(AdResponseHandler handler, int requestId) {
    }
}
