/*
 * Turns the ad server's JSON answer into a list of AdResponse objects, one per element of the
 * "ads" array, in server order. parseResponses parses the root and passes each element to
 * fromJSON. fromJSON reads every field through opt calls with defaults, so a missing field falls
 * back to a value instead of throwing. For a native ad, fromJSON also parses the creative into an
 * RFMNativeAdResponse and applies its nativeConfig. Afterwards the object is read through getters;
 * only width and height can be changed later.
 */
package com.syrodex.sdk;

import com.syrodex.sdk.video.VASTConfigInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the ad server's answer. The answer is a JSON object whose "ads" array holds the ads to
 * try in order (an empty or missing array is no fill):
 * <pre>
 * {"status":"ok","ads":[{"status":"ok","creativeApi":"mraid","creativeCode":"&lt;html&gt;...",
 *   "width":"320","height":"50","trackingUrl":"...","failTrackingUrl":"...",
 *   "adTimeout":10000,"responseTimeout":30000,"cacheExpiry":0,"rspValid":"true",
 *   "fastLaneKey":"...","fastLaneValue":"...","reward":"...","mediationPartner":{"adapterClassname":"..."},
 *   "forensics":{"enabled":false,"server":"...","autoRedirectBlocked":false},"vast":{...}}]}
 * </pre>
 * A native ad ("creativeApi":"native") has its native JSON as creativeCode and may add
 * "nativeConfig":{"layout":"1","adChoicesImgUrl":"...","adChoicesOptUrl":"..."}.
 */
public class AdResponse {
    /** The partner SDK that serves a mediated ("mp") ad. */
    public static class MediationPartnerInfo {
        private final String adapterClassname;

        /**
         * Built only by fromJSON; the class name is null when the "mediationPartner" object has no
         * "adapterClassname".
         */
        MediationPartnerInfo(String adapterClassname) {
            this.adapterClassname = adapterClassname;
        }

        public String getAdapterClassname() {
            return adapterClassname;
        }
    }

    private String status;
    private String creativeApi;
    /**
     * Kept as Object because the JSON value may be a string or a nested JSON structure. It is Java
     * null when the key is missing or holds JSON null.
     */
    private Object creativeCode;
    private String adWidth;
    private String adHeight;
    private String trackingURL;
    private String failTrackingURL;
    /**
     * These three get their defaults when the entry omits them: 10000 for adTimeout, 30000 for
     * responseTimeout and 0 for cacheExpiry.
     */
    private long adTimeout;
    private long responseTimeout;
    private long cacheExpiry;
    private String rspValid;
    private String fastLaneKey;
    private String fastLaneValue;
    private String reward;
    private MediationPartnerInfo mediationPartnerInfo;
    private String forensicsServer;
    private boolean forensics;
    private boolean forensicsAutoRedirectBlocked;
    private VASTConfigInfo vastConfigInfo;
    private RFMNativeAdResponse nativeAdResponse;

    /** The ads of a server answer, in order; throws when the text is not such an answer. */
    public static List<AdResponse> parseResponses(String response) throws JSONException {
        // A null text throws the same exception type as malformed JSON, so callers handle both
        // cases with one catch.
        if (response == null) throw new JSONException("No response");
        JSONObject root = new JSONObject(response);
        List<AdResponse> list = new ArrayList<AdResponse>();
        // optJSONArray gives null for a missing "ads" key or a value that is not an array. Such an
        // answer yields an empty list, not an exception.
        JSONArray ads = root.optJSONArray("ads");
        if (ads != null) {
            for (int i = 0; i < ads.length(); i++) {
                // Each ad falls back to the root "status" when it has none of its own.
                // getJSONObject throws when an element is not an object, which fails the whole
                // parse.
                list.add(fromJSON(ads.getJSONObject(i), root.optString("status", null)));
            }
        }
        return list;
    }

    private static AdResponse fromJSON(JSONObject ad, String rootStatus) {
        AdResponse r = new AdResponse();
        // With root {"status":"ok","ads":[{}]}, the ad's status is "ok"; when neither level has
        // one, it is null.
        r.status = ad.optString("status", rootStatus);
        r.creativeApi = ad.optString("creativeApi", null);
        // The has and isNull checks keep JSON null out. creativeCode is then either a real value
        // or Java null, and RFMMediationManager skips an entry whose creativeCode is null.
        r.creativeCode = ad.has("creativeCode") && !ad.isNull("creativeCode") ? ad.opt("creativeCode") : null;
        // optString also turns a numeric width such as 320 into the string "320".
        r.adWidth = ad.optString("width", null);
        r.adHeight = ad.optString("height", null);
        r.trackingURL = ad.optString("trackingUrl", null);
        r.failTrackingURL = ad.optString("failTrackingUrl", null);
        r.adTimeout = ad.optLong("adTimeout", 10000L);
        r.responseTimeout = ad.optLong("responseTimeout", 30000L);
        r.cacheExpiry = ad.optLong("cacheExpiry", 0L);
        r.rspValid = ad.optString("rspValid", null);
        r.fastLaneKey = ad.optString("fastLaneKey", null);
        r.fastLaneValue = ad.optString("fastLaneValue", null);
        r.reward = ad.optString("reward", null);
        JSONObject partner = ad.optJSONObject("mediationPartner");
        // The partner info exists only when "mediationPartner" is a JSON object; otherwise
        // getMediationPartnerInfo returns null.
        if (partner != null) r.mediationPartnerInfo = new MediationPartnerInfo(partner.optString("adapterClassname", null));
        JSONObject forensics = ad.optJSONObject("forensics");
        // Without a "forensics" object, the three forensics fields keep their Java defaults:
        // false, null and false.
        if (forensics != null) {
            r.forensics = forensics.optBoolean("enabled", false);
            r.forensicsServer = forensics.optString("server", null);
            r.forensicsAutoRedirectBlocked = forensics.optBoolean("autoRedirectBlocked", false);
        }
        // optJSONObject gives null when "vast" is missing or not an object, so createObject
        // receives null in that case.
        r.vastConfigInfo = VASTConfigInfo.createObject(ad.optJSONObject("vast"));
        // The native path runs only for a creativeApi of "native", in any letter case, with a
        // creative present. The creative is reparsed from its string form, so an object
        // creativeCode is first serialized back to JSON text.
        if ("native".equalsIgnoreCase(r.creativeApi) && r.creativeCode != null) {
            r.nativeAdResponse = RFMNativeAdResponse.fromJSON(r.creativeCode.toString());
            NativeConfigInfo config = NativeConfigInfo.createObject(ad.optJSONObject("nativeConfig"));
            // The layout and AdChoices settings are applied only when both the native creative and
            // the config were parsed.
            if (r.nativeAdResponse != null && config != null) {
                r.nativeAdResponse.setLayout(config.getLayout());
                r.nativeAdResponse.setAdChoicesOptURL(config.getAdChoicesOptURL());
                r.nativeAdResponse.setAdChoiceIconImage(config.getAdChoicesImg());
            }
        }
        return r;
    }

    public String getStatus() { return status; }
    public String getCreativeApi() { return creativeApi; }
    public Object getCreativeCode() { return creativeCode; }
    public String getAdWidth() { return adWidth; }
    public String getAdHeight() { return adHeight; }
    /**
     * The only mutable fields: RFMMediationManager overwrites the server's size with the requested
     * size before loading.
     */
    public void setAdWidth(String width) { this.adWidth = width; }
    public void setAdHeight(String height) { this.adHeight = height; }
    public String getTrackingURL() { return trackingURL; }
    public String getFailTrackingURL() { return failTrackingURL; }
    public long getAdTimeout() { return adTimeout; }
    public long getResponseTimeout() { return responseTimeout; }
    public long getCacheExpiry() { return cacheExpiry; }
    public String getRspValid() { return rspValid; }
    public String getFastLaneKey() { return fastLaneKey; }
    public String getFastLaneValue() { return fastLaneValue; }
    public String getReward() { return reward; }
    public MediationPartnerInfo getMediationPartnerInfo() { return mediationPartnerInfo; }
    public String getForensicsServer() { return forensicsServer; }
    public boolean getForensics() { return forensics; }
    public boolean getForensicsAutoRedirectBlocked() { return forensicsAutoRedirectBlocked; }
    public VASTConfigInfo getVastConfigInfo() { return vastConfigInfo; }
    public RFMNativeAdResponse getNativeAdResponse() { return nativeAdResponse; }
}
