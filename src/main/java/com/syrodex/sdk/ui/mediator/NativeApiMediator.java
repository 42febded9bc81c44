/*
 * Loads a native ad for the mediation layer and reports it loaded to mediatorListener. The native
 * response comes from the ad response, or is parsed as JSON from the creative code. When the
 * native assets include a video, the VAST tag is first fetched and parsed in the background and a
 * media file matching the handler's size is picked. An RFMNativeMediaView built from vastBundle is
 * then attached to the video asset before the load is reported. Resetting removes the icon, main
 * image and video from the cache and destroys the response.
 */
package com.syrodex.sdk.ui.mediator;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.syrodex.cache.CacheManager;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.NativeConfigInfo;
import com.syrodex.sdk.RFMNativeAdResponse;
import com.syrodex.sdk.RFMNativeAssets;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLHandler;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.sdk.vast.views.RFMNativeMediaView;

import java.util.HashMap;
import java.util.Map;

/**
 * NativeApiMediator handles the redering of creative from Native Api of RFM.
 */
public class NativeApiMediator extends RFMBaseMediator {

	public final static String LOG_TAG = "NativeApiMediator";
	RFMNativeAdResponse nativeAdResponse = null;
	private NativeConfigInfo nativeConfig = null;
	/**
	 * Starts empty and is replaced in handleVastInfo before attachVideo reads it to build the
	 * media view.
	 */
	Bundle vastBundle = new Bundle();


	@Override
	public void loadAd(AdResponse adResponse) {

        if(adResponse == null) {

        	if (mediatorListener != null) {
				mediatorListener.OnMediatorDidFailToLoadAd("Invalid response from RFM", false);
            }
            return;
        }

        nativeAdResponse = adResponse.getNativeAdResponse();

        if (nativeAdResponse == null) {
            // Fallback when the response carries no parsed native object; a null creative code
            // passes null to the parser.
            nativeAdResponse = RFMNativeAdResponse.fromJSON(adResponse.getCreativeCode() != null ? adResponse.getCreativeCode().toString() : null);
        }

        if (nativeAdResponse == null) {

			if (mediatorListener != null) {
				mediatorListener.OnMediatorDidFailToLoadAd("No native Ads available", false);
            }
            return;
        }

        RFMNativeAssets nativeAssets = nativeAdResponse.getNativeAssets();

        // Only a video asset takes the VAST path, and loading then finishes asynchronously, after
        // loadAd has returned.
        if ((nativeAssets != null) && (nativeAssets.getVideo() != null)) {
            //Extract vast
            extractVast(nativeAssets.getVideo().getVastTag());

        } else {
            notifyNativeLoaded();
        }
	}

	@Override
	public void loadAdWithParams(String params) {}

    private void notifyNativeLoaded() {
        if (mediatorListener != null) {
            mediatorListener.OnMediatorDidFinishLoadingAd("native", nativeAdResponse);
        }
    }

	@Override
	public void resetMediatorAdView() {
		if (nativeAdResponse != null) {
            clearCaches();
			nativeAdResponse.destroy();
        }
	}

	@Override
	public boolean displayCreative() {
		// Returns false because this mediator renders nothing itself; the loaded response goes to
		// mediatorListener instead.
		return false;
	}


    private void extractVast(@NonNull  final String vastTag) {

        VASTXMLHandler extractTask = new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
            @Override
            public void onError(String message) {
                if (mediatorListener != null) {
					mediatorListener.OnMediatorDidFailToLoadAd(message, true);
                }
            }

            @Override
            public void onSuccess(VASTXMLInfo vastInfo) {
                handleVastInfo(vastInfo);
            }
        });

        // The fetch uses adHandler's user agent; the result arrives later in onError or onSuccess.
        extractTask.extractVastInBackground(vastTag, adHandler.getUserAgent());
    }


    private void handleVastInfo(VASTXMLInfo vastInfo) {
        RFMVastInfo info = buildVastInfo(vastInfo);

        // A null info comes only from an exception in buildVastInfo; the native ad is then still
        // reported as loaded, without a media view.
        if (info == null) {
            Logger.warn(LOG_TAG, "native", "Failed to parse Vast tag in native Ad, return raw response for native video");
            notifyNativeLoaded();
        } else if (info.getBestMatchUriStr() == null) {
            // No media file fits the ad: it fails to load, as when its VAST cannot be read.
            if (mediatorListener != null) {
                mediatorListener.OnMediatorDidFailToLoadAd("No usable media file in the VAST ad", true);
            }
        } else {
            vastBundle = new Bundle();
            vastBundle.putString("creativeType", "vast2");
            // The adHandler hash code is stored as the ad key.
            vastBundle.putInt("adkey", adHandler.hashCode());
            vastBundle.putLong("broadcastid", adHandler.getBroadcastId());
            vastBundle.putSerializable("RFMVastInfo", info);

            // The media view must be attached before the listener is notified, so the response it
            // receives already holds the video URL and view.
            attachVideo(info.getBestMatchUriStr(), null);
            notifyNativeLoaded();
        }
    }


    private void attachVideo(String url, String cachedUrl) {

        RFMNativeMediaView mediaView = new RFMNativeMediaView(adHandler.getContext(), null, vastBundle);
        RFMNativeAssets.Video netVideo = nativeAdResponse.getNativeAssets().getVideo();

        if (cachedUrl == null) {
            netVideo.setCachedUrl(cachedUrl);
        }

        netVideo.setUrl(url);
        netVideo.setMediaView(mediaView);
    }


    private RFMVastInfo buildVastInfo(VASTXMLInfo vastInfo) {
        // Fixed settings for native video: skipping turned off and the playback value set to 2.
        Map<String, Object> serverParams = new HashMap<>();
        serverParams.put(VASTUtils.VAST_SKIP, false);
        serverParams.put(VASTUtils.VAST_PLAYBACK, 2);

        RFMVastInfo info = new RFMVastInfo();

        try {
            // When adHandler is null, an empty RFMVastInfo is returned rather than null.
            if (adHandler != null) {
                info.setIsfullScreen(false);
                info.setAdHeight(adHandler.getHeight());
                info.setAdWidth(adHandler.getWidth());
                info.setCacheableAd(adHandler.isCacheableAd());

                // Picks the media file matching the handler's width and height; when none matches,
                // the URI string stays null and handleVastInfo fails the load.
                Uri bestMatchUri = VASTUtils.getBestMatchedMediaFileUri(vastInfo.getInLine(), adHandler.getWidth(), adHandler.getHeight(), adHandler.getContext());

                if (bestMatchUri != null) {
                    info.setBestMatchUriStr(bestMatchUri.toString());
                }

                info.setVASTXMLInfo(vastInfo);
                info.setServerParams(serverParams);
                info.setIsRewardedVideo(false);
            }
        } catch (Exception e){
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            // Any exception discards the partly built info, so handleVastInfo falls back to the
            // raw native response.
            info = null;
        }
        return info;
    }



    private void clearCaches() {

        // Each cache is cleared in its own try, so a failure on the images still lets the video be
        // removed.
        try {
            clearImageCache();
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }

        try {
            clearVideoCache();
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    private void clearImageCache() {
        if (Logger.isVerboseEnabled()) {
            Logger.verbose(LOG_TAG, "native", "Attempt to clear images from cache");
        }

        if ((nativeAdResponse.getImage(RFMNativeAssets.IMAGE_ICON) != null) && (nativeAdResponse.getImage(RFMNativeAssets.IMAGE_ICON).getUrl() != null)) {
            // Cache keys are the decimal string of the URL's hashCode; for a URL of "a" that is
            // "97". Type 0 is used here for images and type 1 below for video.
            String key = Integer.toString(nativeAdResponse.getImage(RFMNativeAssets.IMAGE_ICON).getUrl().hashCode());
            CacheManager.getInstance(adHandler.getContext()).removeFromCache(key, 0);
        }

        if ((nativeAdResponse.getImage(RFMNativeAssets.IMAGE_MAIN) != null) && (nativeAdResponse.getImage(RFMNativeAssets.IMAGE_MAIN).getUrl() != null)) {
            String key = Integer.toString(nativeAdResponse.getImage(RFMNativeAssets.IMAGE_MAIN).getUrl().hashCode());
            CacheManager.getInstance(adHandler.getContext()).removeFromCache(key, 0);
        }
    }

    private boolean clearVideoCache() {
        if (Logger.isVerboseEnabled()) {
            Logger.verbose(LOG_TAG, "native", "Attempt to clear video from cache");
        }

        // Returns false when there is no video; otherwise it returns the cache manager's result,
        // which clearCaches ignores.
        boolean success = false;

        if (nativeAdResponse.getVideo() == null) {
            success = false;
        } else {
            String key = Integer.toString(nativeAdResponse.getVideo().getUrl().hashCode());
            success = CacheManager.getInstance(adHandler.getContext()).removeFromCache(key, 1);
        }

        return success;

    }

}
