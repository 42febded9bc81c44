/*
 * Runs one video ad from request to playback. load() first fetches advertising ID info if the
 * config lacks it, then builds a request URL and starts a VastRequest. vastAdDidLoaded receives
 * the parsed ad, picks the media file closest to the screen's dp size, and either marks the ad
 * ready at once or first downloads the video into the disk cache, depending on the preload type.
 * showAd attaches an AdView, which reports playback, click and visibility events back through the
 * AdViewListener methods for forwarding to the registered listeners. The ready flag, the current
 * AdConfiguration and the pending VastRequest are shared state that reset() clears on close,
 * invisibility, screen-off, destroy and each new load result.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastAd;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastRequest;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AdManager implements AdViewListener, VastRequest.VastRequestListener {
    public final static String AD_CONFIGURATION_KEY = "AD_CONFIGURATION";
    /**
     * Only these MIME types win selectBestMediaFile's scoring; any other type can be picked only
     * through its first-file fallback.
     */
    private final static List<String> supportedMimeTypes = Arrays.asList(new String[]{"video/mp4", "video/3gpp"});
    /**
     * Rebuilt from each loaded VastAd and set to null by reset(), so methods that read it, such as
     * onClickThrough and enterFullscreen, expect an ad to be loaded.
     */
    private AdConfiguration adConfiguration;
    private Context context;
    private AdView adView;
    private ViewGroup adContainer;
    /**
     * Set only by markAdReady and cleared only by reset(); while true, load() starts no new
     * request.
     */
    private boolean ready;
    private Config config;
    private Handler handler;
    /**
     * Non-null while a VAST request is running; load() uses it to avoid a second request, and
     * reset() cancels it.
     */
    private VastRequest vastRequest;
    private AdListener adListener;
    private NativeAdListener nativeAdListener;
    private AdPlayTimeListener adPlayTimeListener;
    private AdClickThroughListener clickThroughListener;
    PreloadType preloadType;
    private boolean replayButtonEnabled = true;
    private boolean soundButtonEnabled = true;
    private boolean completionReplayButtonEnabled = false;
    private boolean equalizerHidden = true;
    private boolean clickActionDisabled = false;
    private boolean playbackFromBeginningOnFullscreen = false;
    private boolean autoPlayEnabled = true;
    /**
     * Non-null only while an advertising ID lookup is pending, which is the in-progress guard
     * checked in load().
     */
    private AdvertisingIdInfo advertisingIdInfo;
    /**
     * Computed once in initialize from the display size in dp, with the longer side taken as
     * width; media files are scored against it.
     */
    private double targetAspectRatio;
    private int targetArea;
    private AdManagerBroadcastReceiver broadcastReceiver;
    private ScreenStateBroadcastReceiver screenStateReceiver;
    /**
     * A positive random value kept in shared preferences; it stays null until
     * registerBroadcastReceiver first runs.
     */
    private Long broadcastIdentifier;
    private int backgroundColor;
    /**
     * Remembered so that reloads started by the advertising ID callback and by onAdViewVisible
     * reuse the same tag.
     */
    private String adTag;
    private boolean fullScreen = false;
    
    /**
     * <p>Default constructor</p>
     *
     * @param context Activity context
     * @param pubId   Publisher identifier
     */
    public AdManager(Context context, String pubId) {
        // Uses PRODUCTION and leaves the log level as it is.
        initialize(context, pubId, Env.PRODUCTION);
    }
    
    /**
     * Secondary constructor
     *
     * @param context Activity context
     * @param pubId   Publisher identifier
     * @param env     Environment for request
     */
    public AdManager(Context context, String pubId, Env env) {
        // Log.setLevel is a static call, so it changes the level for every user of Log, not only
        // for this manager.
        if (env.equals(Env.DEVELOPMENT)) {
            Log.setLevel(Log.Level.DEBUG);
        }
        else if (env.equals(Env.TEST)) {
            Log.setLevel(Log.Level.WARNING);
        }
        
        initialize(context, pubId, env);
    }
    
    
    /**
     * Register an AdListener add a receive callbacks for significant events.
     *
     * @param adListener AdListener.
     */
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    
    /**
     * Register an NativeAdListener add a receive callbacks for significant events.
     *
     * @param nativeAdListener NativeAdListener.
     */
    public void setNativeAdListener(NativeAdListener nativeAdListener) { this.nativeAdListener = nativeAdListener; }
    
    /**
     * Register an AdPlayTimeListener add a receive callbacks for significant events.
     *
     * @param adPlayTimeListener AdPlayTimeListener.
     */
    public void setAdPlayTimeListener(AdPlayTimeListener adPlayTimeListener) { this.adPlayTimeListener = adPlayTimeListener; }
    
    /**
     * Register an AdClickThroughListener add a receive callbacks for significant events.
     *
     * @param clickThroughListener AdClickThroughListener.
     */
    public void setAdClickThroughListener(AdClickThroughListener clickThroughListener) { this.clickThroughListener = clickThroughListener; }
    
    /**
     * Set a PreloadType that decides what is prepared after the VAST document is loaded:
     * <ul>
     * <li><b>None</b> the ad is not marked as ready.</li>
     * <li><b>Metadata</b> the ad is ready once the VAST document is loaded.</li>
     * <li><b>All</b> the video is also downloaded to the disk cache before the ad is ready.
     * </li>
     * </ul>
     */
    public void setPreloadType(PreloadType preloadType) { this.preloadType = preloadType; }
    
    /**
     * Set the background color
     *
     * @param color The color
     */
    public void setBackgroundColor(int color) { this.backgroundColor = color; }
    
    @Override
    public boolean isReplayButtonEnabled() { return replayButtonEnabled; }
    
    /**
     * Enable or disable the visibility of replay button in video player
     *
     * @param enabled Value true to visible, false to disable
     */
    public void setReplayButtonEnabled(boolean enabled) { this.replayButtonEnabled = enabled; }
    
    @Override
    public boolean isSoundButtonEnabled() { return soundButtonEnabled; }
    
    /**
     * Enable or disable the visibility of mute/unmute button in video player
     *
     * @param enabled Value true to visible, false to disable
     */
    public void setSoundButtonEnabled(boolean enabled) { this.soundButtonEnabled = enabled; }
    
    @Override
    public boolean isCompletionReplayButtonEnabled() { return completionReplayButtonEnabled; }
    
    /**
     * Set if ad will be click action disabled
     *
     * @param disabled Value true to restrict the click action
     */
    public void setClickActionDisabled(boolean disabled) { this.clickActionDisabled = disabled; }
    
    @Override
    public boolean isClickActionDisabled() { return clickActionDisabled; }
    
    /**
     * On true the equalizer bar is hidden, by default on true
     *
     * @param hidden Value true to hide the equalizer bar
     */
    public void setEqualizerHidden(boolean hidden) { this.equalizerHidden = hidden; }
    
    @Override
    public boolean isEqualizerHidden() { return equalizerHidden; }
    
    /**
     * Default false.
     * @param enable Remake video playback from beginning on fullscreen
     */
    public void setPlaybackFromBeginningOnFullscreen(boolean enable) { playbackFromBeginningOnFullscreen = enable; }
    
    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() { return playbackFromBeginningOnFullscreen; }
    
    /**
     * Enable or disable the visibility of replay button on completion end ad
     *
     * @param enabled Value true to enable the replay button.
     */
    public void setCompletionReplayButtonEnabled(boolean enabled) { this.completionReplayButtonEnabled = enabled; }
    
    @Override
    public boolean isAutoPlayEnabled() { return autoPlayEnabled; }
    
    /**
     * Set autoplay for ad, enabled by default
     *
     * @param enable to set autoplay
     */
    public void setAutoPlayEnabled(boolean enable) { autoPlayEnabled = enable; }
    
    @Override
    public AdConfiguration getAdConfiguration() { return adConfiguration; }
    
    /**
     * Return the ad is ready
     *
     * @return a value true when the ad is ready
     */
    @Override
    public boolean isReady() { return ready; }

    /**
     * Returns whether the ad is fullscreen
     * @return true ad is fullscreen
     */
    public boolean isFullScreen(){ return fullScreen; }

    /**
     * Utility method for set fullscreen active on AdView.
     *
     * Not to be called by the user.
     *
     * @param fullScreen
     */
    public void setIsFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }

    @Override
    public int getBaseControlSize() { return 20; }
    
    @Override
    public int getBackgroundColor() { return backgroundColor; }
    
    @Override
    public URL buildVastAdTagUrl(URL mediaUrl) {
        // The result is null when the config cannot build a valid URL; the exception is only
        // logged, so callers must handle null.
        URL adTagUrl = null;
        
        try {
            adTagUrl = config.buildVastAdTagUrl(mediaUrl);
        }
        catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        
        return adTagUrl;
    }
    
    @Override
    public void vastAdDidLoaded(PlacementInfo placementInfo, final VastAd loadedVastAd) {
        Log.d(this.toString() + ": Ad request is running...");
        // Clears readiness, the previous configuration and the container before the new ad takes
        // over; reset() also cancels the request that has just delivered.
        reset();
        vastRequest = null;
        adConfiguration = new AdConfiguration(loadedVastAd, placementInfo);
        VastAd vastAd = adConfiguration.getVastAd();
        MediaFile bestMediaFile = selectBestMediaFile(vastAd.getMediaFiles());
        // No file is chosen only for an empty media list, which is reported as NO_AD and leaves
        // the ad not ready.
        if (bestMediaFile == null) {
            onFailedToPlayAd(ErrorCode.NO_AD);
            return;
        }
        // The chosen network URL serves as the disk cache key for resolveDiskCache and as the
        // download source below.
        vastAd.setBestMediaFileNetworkUrl(bestMediaFile.getUrl().toString());
        
        // With NONE, neither branch runs, so the ad stays loaded but never becomes ready.
        if (preloadType.equals(PreloadType.ALL)) {
            final VastAd cachedAd = adConfiguration.getVastAd();
            
            // The disk cache must be set up before any lookup; if setup fails, CACHE_SERVICE_ERROR
            // is reported and no download starts.
            if ( !CacheService.initializeDiskCache(context)) {
                onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
                return;
            }
            
            // A cache hit sets the disk path and makes the ad ready without downloading again.
            if (resolveDiskCache(cachedAd)) {
                if (preloadType == PreloadType.ALL) {
                    markAdReady();
                }
            }
            else {
                VastVideoDownloadTask.VastVideoDownloadTaskListener listener = new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
                    @Override
                    public void onComplete(final boolean success) {
                        Log.d("Finished download: " + cachedAd.getBestMediaFileNetworkUrl() + " sucess = " + success);
                        // The cache is checked again after a reported success; a download that
                        // leaves no cache entry is also treated as a cache failure.
                        if (success && resolveDiskCache(cachedAd)) {
                            if (preloadType == PreloadType.ALL) {
                                markAdReady();
                            }
                        }
                        else {
                            onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
                        }
                    }
                };
                VastVideoDownloadTask downloadTask = new VastVideoDownloadTask(listener);
                
                try {
                    Log.d("Start download: " + cachedAd.getBestMediaFileNetworkUrl());
                    // The network URL is the task's argument; any exception while scheduling the
                    // task is reported as UNSPECIFIED.
                    AsyncTasks.safeExecuteOnExecutor(downloadTask, cachedAd.getBestMediaFileNetworkUrl());
                }
                catch (Exception e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                    onFailedToPlayAd(ErrorCode.UNSPECIFIED);
                }
            }
        }
        else if (preloadType.equals(PreloadType.METADATA)) {
            // Only sets a disk URL if an earlier download cached this video; the ad is marked
            // ready whatever the lookup returns.
            resolveDiskCache(adConfiguration.getVastAd());
            markAdReady();
        }
    }
    
    @Override
    public void failedToLoadVastAd(ErrorCode errorCode) {
        // Clearing the request lets the next load() start a fresh one.
        vastRequest = null;
        onFailedToPlayAd(errorCode);
    }
    /**
     * Load the ad
     */
    @Override
    public void load() { load(null); }
    
    /**
     * Load the ad
     * @param adTag The tag of the ad
     */
    public void load(String adTag) {
        // Stored before the checks so that the advertising ID callback and later visibility
        // changes reload with the same tag.
        this.adTag = adTag;

        // The context is cast to Activity here, so a non-Activity context makes this throw a
        // ClassCastException.
        if ( !Views.hasHardwareAcceleration((Activity)context)) {
            onFailedToPlayAd(ErrorCode.HARDWARE_ACCELERATION_DISABLED);
        }
        else if (isReady()) {
            // An ad is already loaded
            Log.d("ad is already loaded");
        }
        else if (advertisingIdInfo != null) {
            // A request is executing
            Log.d(this.toString() + ": AdvertisingIdInfo request is running...");
        }
        else if (config.getAdvertisingIdInfo() == null) {
            // The callback clears the pending lookup, stores the info in the config and calls load
            // again, which then reaches the request branch.
            advertisingIdInfo = new AdvertisingIdInfo(context, new AdvertisingIdInfo.AdvertisingIdInfoListener() {
                @Override
                public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                    AdManager.this.advertisingIdInfo = null;
                    config.setAdvertisingIdInfo(advertisingIdInfo);
                    load(AdManager.this.adTag);
                }
            });
            advertisingIdInfo.request();
        }
        else {
            // Start a new request
            
            if (vastRequest != null) {
                Log.d(this.toString() + ": Ad request is running...");
            }
            else {
                try {
                    URL adRequestURL = config.buildAdRequestURL(adTag);
                    // The manager is the listener, so the result comes back through
                    // vastAdDidLoaded or failedToLoadVastAd.
                    vastRequest = new VastRequest(this);
                    vastRequest.load(adRequestURL);
                    Log.d(this.toString() + ": start ad requesting: " + adRequestURL.toString());
                }
                catch (MalformedURLException e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                    onFailedToPlayAd(ErrorCode.UNSPECIFIED);
                }
            }
        }
    }
    
    /**
     * Add the ad view to parent container
     *
     * @param container Valid parent to add the ad view
     */
    public void showAd(final ViewGroup container) {
        // Posted through the handler, which is bound to the looper of the thread that built this
        // manager, so view changes run on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {                     
                    // Any earlier view is detached first, so at most one AdView from this manager
                    // stays attached.
                    if (adView != null) {
                        Views.removeFromParent(adView);
                        adView = null;
                    }
                    
                    adView = new AdView(AdManager.this, context);
                    adContainer = container;
                    adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                else {
                    // Calling showAd before the ad is ready reports NO_AD instead of showing an
                    // empty view.
                    onFailedToPlayAd(ErrorCode.NO_AD);
                }
            }
        });
    }
    /**
     *
     * Destroy the ad view
     *
     */
    public void destroy() {
        // Drops ad state and both receivers before detaching the view; the adView field keeps its
        // reference.
        reset();
        unregisterScreenStateReceiver();
        unregisterBroadcastReceiver();
        
        if (adView != null) {
            Views.removeFromParent(adView);
        }
    }
    
    public void onReadyToPlayAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The native listener takes priority: when both listeners are set, only it is
                // called, with the title and description from the VAST ad.
                if (nativeAdListener != null) {
                    NativeAd nativeAd = new NativeAd();
                    nativeAd.setAdTitle(adConfiguration.getVastAd().getAdTitle());
                    nativeAd.setAdDescription(adConfiguration.getVastAd().getDescription());
                    nativeAdListener.onReadyToPlayAdForNativeAd(nativeAd);
                }
                else if (adListener != null) adListener.onReadyToPlayAd();
            }
        });
    }
    
    @Override
    public void onPlaying() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onPlayingAd();
                }
            }
        });
    }
    
    @Override
    public void onStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adPlayTimeListener != null) {
                    adPlayTimeListener.onStart();
                }
            }
        });
    }
    
    @Override
    public void onFirstQuartile() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adPlayTimeListener != null) {
                    adPlayTimeListener.onFirstQuartile();
                }
            }
        });
    }
    
    @Override
    public void onMidpoint() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adPlayTimeListener != null) {
                    adPlayTimeListener.onMidpoint();
                }
            }
        });
    }
    
    @Override
    public void onThirdQuartile() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adPlayTimeListener != null) {
                    adPlayTimeListener.onThirdQuartile();
                }
            }
        });
    }
    
    @Override
    public void onCompletion() {
        // Unlike the posted callbacks above, this event and the mute, close and replay events call
        // the listener directly on the calling thread.
        if (adListener != null) {
            adListener.onCompletionAd();
        }
    }
    
    @Override
    public void onClick() {
        // A click acts only when clicks are enabled, the ad is ready and the skip offset has been
        // passed; fullscreen is chosen when the ad allows it and its state check against COMPLETE
        // passes, otherwise the click-through is opened.
        if (!isClickActionDisabled() && isReady() && adConfiguration.getVastAd().wasThroughSkipOffset()) {
            if (adConfiguration.getVastAd().isFullscreenEnabled() && adConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                enterFullscreen();
            }
            else {
                onClickThrough();
            }
        }
        // onClickAd is reported for every click, even when no action was taken.
        if (adListener != null) {
            adListener.onClickAd();
        }
    }
    
    @Override
    public void onClickThrough() {
        // The listener is told about the redirect whenever a click-through URL exists, but the
        // browser is opened only while the ad is ready.
        if (adConfiguration.getVastAd().getClickThrough() != null) {
            if (clickThroughListener != null) {
                clickThroughListener.onRedirectToBrowser();
            }
            
            if (isReady()) {
                adConfiguration.getVastAd().clickThrough(context);
            }
        }
    }
    
    public void enterFullscreen() {
        adConfiguration.getVastAd().fullscreen();
        // The receiver is registered before the intent is built, because registration sets the
        // broadcastIdentifier passed to the activity.
        registerBroadcastReceiver(context);
        
        // Rewinds the ad's stored time and event state before the configuration is passed to the
        // activity.
        if (playbackFromBeginningOnFullscreen) {
            adConfiguration.getVastAd().setCurrentTime(0f);
            adConfiguration.getVastAd().setVastEventState(VastEventState.NONE);
        }
        
        Intent i = new Intent(context, FullscreenActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.putExtra(AD_CONFIGURATION_KEY, adConfiguration);
        i.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        i.putExtra("PLAY_MORE", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(i);

        // Set only after the activity start is requested; reset() clears it again.
        fullScreen = true;
    }
    
    @Override
    public void onUnmute() {
        if (adListener != null) {
            adListener.onUnmuteAd();
        }
    }
    
    @Override
    public void onMute() {
        if (adListener != null) {
            adListener.onMuteAd();
        }
    }
    
    @Override
    public void onClose() {
        if (adListener != null) {
            adListener.onCloseAd();
        }
        
        // Because closing drops readiness, the next time the view becomes visible a new ad is
        // loaded.
        reset();
    }
    
    @Override
    public void onReplay() {
        if (adListener != null) {
            adListener.onReplayAd();
        }
    }
    
    @Override
    public void onThroughSkipOffset() {}
    
    @Override
    public void onFailedToPlayAd(final ErrorCode errorCode) {
        // The error is logged at once on the calling thread, while the listener is called later
        // through the handler.
        Log.e(errorCode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onFailedToPlayAd(errorCode);
                }
            }
        });
    }
    
    @Override
    public void onAdViewVisible() {
        // Any previous screen receiver is unregistered first, so repeated visibility changes do
        // not stack receivers.
        unregisterScreenStateReceiver();
        screenStateReceiver = new ScreenStateBroadcastReceiver(this);
        screenStateReceiver.register(context);
        
        // A visible view with a ready ad starts playback; otherwise a load with the remembered tag
        // begins, and markAdReady later starts the view.
        if (isReady()) {
            if (adView != null) {
                adView.startAd();
            }
        }
        else {
            load(adTag);
        }
    }
    
    @Override
    public void onAdViewInvisible() {
        // After this, the next visibility change finds the ad not ready and loads a new one.
        reset();
        unregisterScreenStateReceiver();
    }
    
    /**
     * Used for screen on callback. Not to be called by the user.
     */
    public void onScreenOn() { onAdViewVisible(); }
    
    /**
     * Used for screen off callback. Not to be called by the user.
     */
    public void onScreenOff() {
        // The screen receiver stays registered here, so the later screen-on event can call
        // onAdViewVisible again.
        reset();
        
        if (adView != null) {
            adView.reset();
        }
    }
    
    private void initialize(Context context, String pubId, Env env) {
        this.context = context;
        this.config = new Config(context, env);
        this.config.setPubId(pubId);
        ready = false;
        preloadType = PreloadType.METADATA;
        handler = new Handler();
        // Translucent black, with an alpha of 75 out of 255.
        this.backgroundColor = Color.argb(75, 0, 0, 0);
        
        // Calculate the target dimension in dp from the display size
        Point screenSize = DeviceUtils.getDeviceDimensions(this.context);
        int width = screenSize.x;
        int height = screenSize.y;
        // Taking max and min makes the target landscape whatever the current orientation.
        int maxDimension = Math.max(width, height);
        int minDimension = Math.min(width, height);
        float density = this.context.getResources().getDisplayMetrics().density;
        // For a 1080×1920 px display at density 3.0: width = ceil(1920/3) = 640, height =
        // ceil(1080/3) = 360, aspect ratio 1.778, area 230400; ceil rounds fractional dp up, as in
        // 1920/2.625 = 731.43 → 732.
        width = (int) Math.ceil(maxDimension / density);
        height = (int) Math.ceil(minDimension / density);
        targetAspectRatio = (double) width / (double) height;
        targetArea = width * height;
        // The cache service is initialised on every construction; the disk cache itself is set up
        // later in vastAdDidLoaded.
        CacheService.initialize(this.context);
    }
    
    /**
     * If a view already exists, such as one shown before loading finished, playback starts at
     * once; otherwise listeners are told the ad is ready.
     */
    final void markAdReady() {
        Log.d("Ad is ready.");
        ready = true;
        
        if (adView != null) {
            adView.startAd();
        }
        else {
            onReadyToPlayAd();
        }
    }
    
    /**
     * Leaves the ad view and receivers alone; callers handle those separately.
     */
    private void reset() {
        ready = false;
        fullScreen = false;
        adConfiguration = null;
        adContainer = null;
        
        if (vastRequest != null) {
            vastRequest.cancel();
            vastRequest = null;
        }
    }
    
    /**
     * Scores each usable file as 30·|ln(ratio/targetRatio)| +
     * 70·(area/targetArea)²·|ln(area/targetArea)| and keeps the lowest; on a tie the earlier file
     * stays, because the comparison is strict.
     */
    private MediaFile selectBestMediaFile(List<MediaFile> mediaFiles) {
        MediaFile selectedMediaFile = null;
        double minError = Double.POSITIVE_INFINITY;
        double error;
        
        for (MediaFile mediaFile : mediaFiles) {
            String type = mediaFile.getType();
            String url = mediaFile.getUrl().toString();
            
            // Discard unsupported types
            if ( !supportedMimeTypes.contains(type) || (url == null)) {
                continue;
            }
            
            // Discard invalid dimension
            int width = mediaFile.getWidth();
            int height = mediaFile.getHeight();
            
            if ((width <= 0) || (height <= 0)) {
                continue;
            }
            
            // Calculate the difference against the target dimension
            double aspectRatio = (double) width / (double) height;
            // The log term treats too wide and too narrow alike: a 4:3 file against a 16:9 target
            // gives 1.333/1.778 = 0.75 and 30·|ln 0.75| ≈ 8.6.
            double aspectRatioError = aspectRatio / targetAspectRatio;
            int area = width * height;
            double areaError = (double) area / (double) targetArea;
            // With a 640×360 target, a 1280×720 file scores 70·16·ln 4 ≈ 1552.6, while 480×270
            // scores only about 12.7; because of the squared factor, any file smaller than the
            // target adds at most about 12.9 (70 × 0.184).
            error = (30.0 * Math.abs(Math.log(aspectRatioError))) + (70.0 * (Math.pow(areaError, 2.0) * Math.abs(Math.log(areaError))));
            
            if (error < minError) {
                minError = error;
                selectedMediaFile = mediaFile;
            }
        }
        
        // When nothing passes the filters, the first listed file is used even if its type or size
        // was rejected. The result is null only when the list is empty, and the caller then reports
        // NO_AD.
        if ((selectedMediaFile == null) && !adConfiguration.getVastAd().getMediaFiles().isEmpty()) {
            // Fall back to the first media file
            selectedMediaFile = adConfiguration.getVastAd().getMediaFiles().get(0);
        }
        
        return selectedMediaFile;
    }
    
    /**
     * Sets the disk URL only on a cache hit; on a miss it returns false and leaves any earlier
     * disk URL unchanged.
     */
    static boolean resolveDiskCache(VastAd vastAd) {
        boolean resolvePlayFromDisk = false;
        String bestMediaFileNetworkUrl = vastAd.getBestMediaFileNetworkUrl();
        
        if (CacheService.containsKeyDiskCache(bestMediaFileNetworkUrl)) {
            String url = CacheService.getFilePathDiskCache(bestMediaFileNetworkUrl);
            vastAd.setBestMediaFileDiskUrl(url);
            resolvePlayFromDisk = true;
        }
        
        return resolvePlayFromDisk;
    }
    
    private void unregisterScreenStateReceiver() {
        if (screenStateReceiver != null) {
            screenStateReceiver.unregister();
        }
    }
    
    public enum PreloadType { NONE, METADATA, ALL }

    /**
     * Show Ad as interstitial on any activity
     * @param mainActivity
     */
    public void showInterstitial(Activity mainActivity) {
        // Unlike enterFullscreen, the intent carries no PLAY_MORE extra, and fullScreen is left
        // unchanged.
        registerBroadcastReceiver(mainActivity);
        Intent i = new Intent(mainActivity, FullscreenActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.putExtra(AD_CONFIGURATION_KEY, adConfiguration);
        i.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mainActivity.startActivity(i);
    }

    /**
     * Sends the finish action tagged with this manager's identifier; without one, which means no
     * receiver was ever registered, nothing is sent.
     */
    public void finishInterstitial(){
        if (broadcastIdentifier != null) {
            FullscreenActivityBroadcastReceiver.broadcastAction(context, broadcastIdentifier, FullscreenActivityBroadcastReceiver.ACTION_ACTIVITY_FINISH);
        }
    }
    
    private void registerBroadcastReceiver(Context context) {
        // The previous receiver is unregistered first, so each manager listens with at most one
        // receiver at a time.
        unregisterBroadcastReceiver();
        SharedPreferences sp = this.context.getSharedPreferences("apvSharedPreferences", Activity.MODE_PRIVATE);
        Long identifier = sp.getLong("com.nordelin.ads.AdManagerBroadcastIdentifier", -1);
        
        // -1 means no value is stored; since the drawn value is always positive it cannot clash
        // with that marker, and once stored it is reused by every later registration that reads
        // the same preferences.
        if (identifier == -1) {
            Random random = new Random();
            
            do {
                // Keep drawing until the identifier is positive
                identifier = random.nextLong();
            }
            while (identifier <= 0);
            
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("com.nordelin.ads.AdManagerBroadcastIdentifier", identifier);
            // apply() writes to disk in the background, but the in-memory preferences hold the new
            // value at once.
            editor.apply();
        }

        broadcastIdentifier = identifier;
        // The receiver is created with this manager and the identifier carried by the fullscreen
        // intents, and is registered on the given context.
        broadcastReceiver = new AdManagerBroadcastReceiver(this, this.broadcastIdentifier);
        broadcastReceiver.register(context);
    }
    
    private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
        }
    }
}
