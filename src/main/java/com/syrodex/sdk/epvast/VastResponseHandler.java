/*
 * Fetches VAST ads from the ad server and hands them to one VastAdsManager for playback.
 * initManager must run before requestAd, startVastAd or release, since those use the manager
 * without a null check. A request's first response applies its config and has its creative parsed
 * in the background; the parsed ad is loaded into the manager, its video may be cached to a local
 * file, and after a pre-roll a mid-roll ad is requested next. Errors go to the loader listener
 * held weakly, which requestAd stores along with the ad.
 */
package com.syrodex.sdk.epvast;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.syrodex.cache.AsyncTaskExecutor;
import com.syrodex.cache.DownloadConfig;
import com.syrodex.cache.DownloadStreamTask;
import com.syrodex.cache.Logger;
import com.syrodex.cache.ResponseHandler;
import com.syrodex.sdk.AdRequestTask;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdResponseHandler;
import com.syrodex.sdk.EPRFMAd;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMError;
import com.syrodex.sdk.epvast.player.EPContentProgressProvider;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLHandler;
import com.syrodex.sdk.vast.VASTXMLInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class VastResponseHandler {
    private final String logTag = "EPVastResponseHandler";
    private Context context;
    private EPRFMAd ad;
    /**
     * Set by requestAd; the listener is reached through get() at each use.
     */
    private WeakReference<EPRFMAdsLoader.LoaderListener> adsLoaderRef;
    private VastAdsManager displayManager;
    private String userAgent;
    /**
     * The latest video download, cleared on release.
     */
    private DownloadStreamTask vastDownloader;

    VastResponseHandler(Context currentContext) {
        context = currentContext;
        // The WebView's user agent is read once and passed to ad requests and VAST parsing.
        userAgent = new WebView(context).getSettings().getUserAgentString();
    }

    void initManager(EPRFMAdDisplayContainer container, EPContentProgressProvider provider, EPRFMAdsLoader loader,
                     TreeMap<Integer,Boolean> midRolls){
        try{
            // Only the first call creates the manager; later containers and mid-roll maps are ignored.
            if (displayManager == null){
                displayManager = new VastAdsManager(container,provider,context,loader,midRolls);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parsing runs in the background; success continues in handleParsedVast with the same
     * position, and failure reports a parse error.
     */
    private void extractVast(final RFMAdRequest.VastAdPosition pos,@NonNull String data) {
        new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
            @Override
            public void onError(String message) {
                Logger.error(logTag, "vast", "Failed to parse VAST xml");
                adsLoaderRef.get().onAdError(RFMError.VAST_PARSE_ERROR);
            }

            @Override
            public void onSuccess(VASTXMLInfo vastXmlInfo) {
                Logger.info(logTag, "vast", "successfully parsed VAST xml");
                handleParsedVast(pos, vastXmlInfo);
            }
        }).extractVastInBackground(data, userAgent);
    }

    /**
     * The stream URL is set first, so playback has a source even if the download fails or is slow.
     * An ad with no media file to play is reported as an error; the next ad is still requested.
     */
    private void handleParsedVast(final RFMAdRequest.VastAdPosition pos,VASTXMLInfo vastXMLInfo) {
        displayManager.loadVastInfo(vastXMLInfo);
        if (displayManager.getAdUrl() == null) {
            adsLoaderRef.get().onAdError(RFMError.VAST_PARSE_ERROR);
        }

        // For cacheable ads the same best-match URI is downloaded, and the mid-roll request waits
        // for the download result, or is made at once when there is no URI.
        if (ad.isCacheableAd()) {
            Uri videoUri = VASTUtils.getBestMatchedMediaFileUri(vastXMLInfo.getInLine(),vastXMLInfo.getAdWidth(),vastXMLInfo.getAdHeight(),context);
            if (!downloadVideo(pos,videoUri)) {
                requestMidRollAd(pos);
            }
        }else {
            requestMidRollAd(pos);
        }
    }

    private void notifyAdReady(){
        adsLoaderRef.get().onAdReady();
    }

    public void startVastAd(){
        displayManager.startAd();
    }

    private void requestMidRollAd(RFMAdRequest.VastAdPosition pos) {
        // Only a pre-roll chains one mid-roll request; the mid-roll's own response ends the chain.
        if (pos == RFMAdRequest.VastAdPosition.PRE) {
            requestAd(RFMAdRequest.VastAdPosition.MID, adsLoaderRef, ad);
        }
    }


    /**
     * Returns true when a download was set up and false when there is no URI. The file is cached
     * under the app id key, up to 5 MiB (5,242,880 bytes).
     */
    private boolean downloadVideo(final RFMAdRequest.VastAdPosition pos,final Uri videoUri) {
        boolean result = false;

        DownloadConfig downloadConfig = new DownloadConfig();
        downloadConfig.cacheEnabled = true;
        downloadConfig.cacheType = 1;
        downloadConfig.maxAgeMillis = 0;
        downloadConfig.key = ad.getRFMAppId();
        downloadConfig.maxSize = 1024 * 1024 * 5;
        if (videoUri != null) {
            vastDownloader = new DownloadStreamTask(videoUri.toString(), new WeakReference<>(context), downloadConfig, new ResponseHandler() {

                @Override
                public void onTaskCompleted(@NonNull String url, Object data, String error) {

                    // The result is read as a map from the app id to the local file path; a found
                    // path replaces the stream URL in the manager, otherwise the stream URL is set
                    // again.
                    if (error == null &&  data != null){
                        try{
                            @SuppressWarnings("unchecked") HashMap<String, String> pathMap = (HashMap<String, String>) data;
                            String videoPath = null;
                            if(pathMap.size() > 0) {
                                videoPath = pathMap.get(ad.getRFMAppId());
                                if(videoPath != null && !videoPath.isEmpty()) {
                                    displayManager.setAdUrl(videoPath);
                                }else {
                                    displayManager.setAdUrl(videoUri.toString());
                                }
                            } else {
                                displayManager.setAdUrl(videoUri.toString());
                            }

                            // If the cast or lookup throws, it is only logged when verbose and no
                            // mid-roll is requested.
                            requestMidRollAd(pos);

                        } catch (Exception e) {
                            if (Logger.isVerboseEnabled()){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (Logger.isDebugEnabled()){
                            Logger.verbose(logTag, "adRequestStatus", "Failed to download video from URL = "+url+", with error = "+error);
                        }
                        // the stream URL stays the ad's source
                        requestMidRollAd(pos);
                    }
                }

            });

            try {
//            PreCache the video
            	AsyncTaskExecutor.execute(vastDownloader);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // true even if starting the task threw, so the caller does not request the mid-roll
            // itself.
            result = true;
        }
        return result;
    }

    /**
     * Stops the manager's polling loop and clears any download.
     */
    public void release(){
        displayManager.unblockProgress();
        if (vastDownloader != null){
            vastDownloader.clear();
        }
    }

    public void pause(){
        if (displayManager != null){
            displayManager.pauseAd();
        }
    }

    public void resume(){
        if (displayManager != null){
            displayManager.resumeAd();
        }
    }


    /**
     * When the manager already holds a media URL, such as a cached pre-roll, the listener hears
     * the ad is ready before the new request goes out. The ad and listener stored here are used by
     * every later callback.
     */
    void requestAd(final RFMAdRequest.VastAdPosition pos, WeakReference<EPRFMAdsLoader.LoaderListener> adsLoaderRef, EPRFMAd ad) {

//        In case of Mid-Roll request when main url was cached
        if (displayManager.getAdUrl()!= null && !displayManager.getAdUrl().isEmpty()) {
            notifyAdReady();
        }


        this.ad = ad;
        this.adsLoaderRef = adsLoaderRef;
        AdRequestTask adRequestTask = new AdRequestTask(new AdResponseHandler() {

            @Override
            public void processAdResponse(String data, List<AdResponse> adResponse, Map<String, String> headerFields, long expires, String error) {
                handleAdResponse(pos,adResponse);
            }
        }, userAgent, new WeakReference<>(context), 1, true);

        String url = ad.getRFMServerName();

        if (pos != null) {
            // The position is set on the ad before its request parameters are built, so the
            // request carries it; a null position keeps the ad's previous one.
            ad.setVideoPos(pos);
        }
        List paramsList = ad.createRFMRequestParamsList(context);
        try {
            AsyncTaskExecutor.execute(adRequestTask, url + "ad_request", paramsList);
        } catch (Exception e) {
            if (Logger.isInfoEnabled()) {
                Logger.info(logTag, "adRequest", "Failed to request Ad, " + e.toString());
            }
        }
    }

    private void handleAdResponse(RFMAdRequest.VastAdPosition pos, List<AdResponse> adResponses) {
        // Only the first response is used: its config reaches the manager before its creative is
        // parsed.
        if (adResponses != null && adResponses.size() > 0) {
            displayManager.applyConfig(adResponses.get(0).getVastConfigInfo());
            extractVast(pos,adResponses.get(0).getCreativeCode().toString());
        } else {
            // With no response the error is reported and startVastAd runs, which plays any URL the
            // manager already holds or ends the break at once when it holds none.
            adsLoaderRef.get().onAdError(RFMError.NO_RESPONSE_FROM_SERVER_ERROR);
            startVastAd();
        }
    }


}
