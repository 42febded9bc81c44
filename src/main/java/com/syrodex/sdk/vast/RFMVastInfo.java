/*
 * Holds a parsed VAST ad with its display settings; it is Serializable so it can be put into an
 * intent extra for RFMActivity. The setters are filled by the mediator after parsing.
 */
package com.syrodex.sdk.vast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A parsed VAST ad as RFMActivity and the video views get it in their extras. */
public class RFMVastInfo implements Serializable {
    private VASTXMLInfo vastXMLInfo;
    private boolean fullScreen;
    /**
     * VASTApiMediator stores the screen size in pixels here.
     */
    private int adWidth;
    private int adHeight;
    private boolean cacheableAd;
    /**
     * The URI string of the media file chosen to play.
     */
    private String bestMatchUriStr;
    /**
     * Declared as HashMap rather than Map so the field's type is Serializable.
     */
    private HashMap<String, Object> serverParams;
    private boolean rewardedVideo;

    public VASTXMLInfo getVASTXMLInfo() { return vastXMLInfo; }
    public void setVASTXMLInfo(VASTXMLInfo info) { this.vastXMLInfo = info; }
    public boolean isfullScreen() { return fullScreen; }
    public void setIsfullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }
    public int getAdWidth() { return adWidth; }
    public void setAdWidth(int width) { this.adWidth = width; }
    public int getAdHeight() { return adHeight; }
    public void setAdHeight(int height) { this.adHeight = height; }
    public boolean isCacheableAd() { return cacheableAd; }
    public void setCacheableAd(boolean cacheable) { this.cacheableAd = cacheable; }
    public String getBestMatchUriStr() { return bestMatchUriStr; }
    public void setBestMatchUriStr(String uri) { this.bestMatchUriStr = uri; }
    /**
     * Stores a copy, so later changes to the caller's map do not reach this object; null stays
     * null.
     */
    public void setServerParams(Map<String, Object> params) { this.serverParams = params == null ? null : new HashMap<String, Object>(params); }
    public boolean isRewardedVideo() { return rewardedVideo; }
    public void setIsRewardedVideo(boolean rewarded) { this.rewardedVideo = rewarded; }
}
