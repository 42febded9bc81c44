package com.nordelin.ads;

import android.content.Context;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The ad server of an Env and the parameters of a request: publisher id, app, advertising id and
 * limit-ad-tracking.
 */
public class Config {
    private final Context context;
    private final Env env;
    private String pubId;
    private AdvertisingIdInfo advertisingIdInfo;

    public Config(Context context, Env env) {
        this.context = context;
        this.env = env;
    }

    public void setPubId(String pubId) { this.pubId = pubId; }

    public AdvertisingIdInfo getAdvertisingIdInfo() { return advertisingIdInfo; }

    public void setAdvertisingIdInfo(AdvertisingIdInfo advertisingIdInfo) { this.advertisingIdInfo = advertisingIdInfo; }

    /**
     * Any Env without its own case, PRODUCTION included, gets the production server.
     */
    private String getServer() {
        switch (env) {
            case DEVELOPMENT:
                return "https://ad-dev.videoads.example";
            case TEST:
                return "https://ad-test.videoads.example";
            default:
                return "https://ad.videoads.example";
        }
    }

    /**
     * The placement request: the answer names the placement's settings and its VAST tag URL.
     */
    public URL buildAdRequestURL(String adTag) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(getServer() + "/placement").buildUpon()
                .appendQueryParameter("pub", pubId)
                .appendQueryParameter("app", context.getPackageName());
        // With a null adTag the tag parameter is left out entirely.
        if (adTag != null) {
            builder.appendQueryParameter("tag", adTag);
        }
        return new URL(addAdvertisingId(builder).build().toString());
    }

    /**
     * The VAST tag URL of the placement answer, with the advertising id added.
     */
    public URL buildVastAdTagUrl(URL mediaUrl) throws MalformedURLException {
        // Parameters already in the tag URL are kept, and ifa and lat are appended after them.
        return new URL(addAdvertisingId(Uri.parse(mediaUrl.toString()).buildUpon()).build().toString());
    }

    private Uri.Builder addAdvertisingId(Uri.Builder builder) {
        // Without advertising id info neither ifa nor lat is sent. lat is "1" when isLAT() is
        // true, else "0".
        if (advertisingIdInfo != null) {
            builder.appendQueryParameter("ifa", advertisingIdInfo.getAdvertisingId())
                    .appendQueryParameter("lat", advertisingIdInfo.isLAT() ? "1" : "0");
        }
        return builder;
    }
}
