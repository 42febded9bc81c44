/*
 * Loads a VAST video as an interstitial and opens it full screen. loadAd checks the document and
 * placement, then parses it in the background. A successful parse goes to onVastParsed, which
 * sizes the ad to the screen, picks a media file and builds the RFMVastInfo that displayCreative
 * sends to RFMActivity. The reset flag lets a parse that finishes after resetMediatorAdView be
 * ignored.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLHandler;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.sdk.video.VASTConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The mediator of VAST video ads ("vast2"), shown as interstitials. loadAd parses the VAST
 * document of the ad (following its wrappers) and picks the media file that best fits the screen;
 * displayCreative opens RFMActivity, where VastImplementation plays it, and whose broadcasts come
 * back through an RFMMediatorBroadcastReceiver.
 */
public class VASTApiMediator extends RFMBaseMediator {
    public static final String NAME = "VASTApiMediator";

    private RFMVastInfo vastInfo;
    /**
     * Set by resetMediatorAdView so late parse results are discarded; cleared at each loadAd.
     */
    private boolean reset;

    @Override
    public void loadAd(final AdResponse adResponse) {
        // Clears the previous ad so a reused mediator cannot display stale data.
        reset = false;
        vastInfo = null;
        String xml = adResponse.getCreativeCode() == null ? null : adResponse.getCreativeCode().toString();
        // A document of only whitespace counts as empty.
        if (xml == null || xml.trim().length() == 0) {
            mediatorListener.OnMediatorDidFailToLoadAd("VAST document is empty", true);
            return;
        }
        if (!adHandler.getAdRequest().isAdInterstitial()) {
            mediatorListener.OnMediatorDidFailToLoadAd("VAST video is shown as an interstitial only", true);
            return;
        }
        // The handler reports back after background parsing, possibly after a reset, which the
        // checks inside handle.
        new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
            @Override
            public void onSuccess(VASTXMLInfo info) {
                if (!reset) onVastParsed(info, adResponse.getVastConfigInfo());
            }

            @Override
            public void onError(String errorMessage) {
                if (!reset) mediatorListener.OnMediatorDidFailToLoadAd(errorMessage, true);
            }
        }).extractVastInBackground(xml, adHandler.getUserAgent());
    }

    private void onVastParsed(VASTXMLInfo info, VASTConfigInfo config) {
        Context context = adHandler.getContext();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // The ad size is the screen's pixels, for example 1080 by 1920, and the media file is
        // chosen to fit it.
        info.setAdWidth(screen.widthPixels);
        info.setAdHeight(screen.heightPixels);
        Uri media = VASTUtils.getBestMatchedMediaFileUri(info.getInLine(), info.getAdWidth(), info.getAdHeight(), context);
        // Without a media file the ad cannot play, so loading fails here and displayCreative will
        // find no vastInfo.
        if (media == null) {
            mediatorListener.OnMediatorDidFailToLoadAd("No usable media file in the VAST ad", true);
            return;
        }
        RFMVastInfo ready = new RFMVastInfo();
        ready.setVASTXMLInfo(info);
        ready.setIsfullScreen(true);
        ready.setAdWidth(info.getAdWidth());
        ready.setAdHeight(info.getAdHeight());
        ready.setCacheableAd(adHandler.isCacheableAd());
        ready.setBestMatchUriStr(media.toString());
        Map<String, Object> serverParams = new HashMap<String, Object>();
        // Without a config, the server params stay an empty map, not null.
        if (config != null) {
            serverParams.put(VASTUtils.VAST_SKIP, config.getSkipEnabled());
            serverParams.put(VASTUtils.VAST_SKIP_OFFSET, config.getSkipOffset());
            serverParams.put(VASTUtils.VAST_PLAYBACK, config.getPlayBack());
        }
        ready.setServerParams(serverParams);
        vastInfo = ready;
        // No ad object is passed; the ad is shown only through displayCreative.
        mediatorListener.OnMediatorDidFinishLoadingAd(NAME, null);
    }

    @Override
    public void loadAdWithParams(String params) {
    }

    @Override
    public boolean displayCreative() {
        // This is false before a parse succeeds or after a reset.
        if (vastInfo == null) return false;
        Intent intent = fullScreenIntent(NAME, "vast2");
        // RFMVastInfo is Serializable, so the whole ad travels in the intent.
        intent.putExtra("RFMVastInfo", vastInfo);
        adHandler.getContext().startActivity(intent);
        return true;
    }

    @Override
    public void resetMediatorAdView() {
        // Parsing cannot be stopped here, so the flag makes its callbacks do nothing.
        reset = true;
        vastInfo = null;
        unregisterReceiver();
    }
}
