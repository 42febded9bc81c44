/*
 * Drives one native ad request through a server-supplied list of ad responses. processResponse or
 * processAdResponse stores the list, starts a whole-request timer and hands the responses one at a
 * time to a mediator, and each attempt gets its own ad timer. Mediator callbacks come back through
 * the RFMMediatorListener methods, which do one of three things: report the loaded ad to the
 * handler's listener, move on to the next response, or fail the request and reset. The shared
 * loadState lets late callbacks and timer firings be discarded once the outcome is decided.
 * Impression and failure tracking URLs taken from the responses are fired on a shared executor.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;

import com.syrodex.cache.CacheManager;
import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.sdk.ui.mediator.RFMCustomMediator;
import com.syrodex.sdk.ui.mediator.VASTApiMediator;
import com.syrodex.sdk.vast.views.RFMNativeMediaView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/**
 * Serves both as the UI manager that the ad handler drives and as the listener that its mediators
 * call back into. Only the constructor sets nativeAdListener and resetAdViews clears it, so a
 * reset manager stops telling that listener anything.
 */
public class RFMNativeManager implements AdUIManager,RFMBaseMediator.RFMMediatorListener{
	
	
	
	private final String TAG = "RFMNativeManager";
	
	private RFMAdHandler adHandler = null;
	/**
	 * Outcome of the current attempt: 0 while loading, 1 once an ad has loaded (or, for cacheable
	 * ads, been displayed), and 2 after resetAdViews. Callbacks check it so that they can discard
	 * late results.
	 */
	private int loadState;
	
	private RFMNativeAd.RFMNativeAdListener nativeAdListener = null;
	private AdResponse adResponse = null;
	/**
	 * Position of the next response to try in adResponses. It only changes by the post-increment
	 * in loadNextAd, once per response tried.
	 */
	private int adIndex = 0;
	/**
	 * Set by processResponse or processAdResponse. hasMoreAds and loadNextAd read it without a
	 * null check.
	 */
	private List<AdResponse> adResponses = null;
	/**
	 * Impression URL, fired when the ad is displayed. This field and failTrackingUrl are
	 * overwritten only by responses that carry a URL, so a response without one keeps the previous
	 * response's URL.
	 */
	private String trackingUrl;
	private RFMInterstitialAd.InterstitialCompleteListener videoCallback;
	/** Mediator name currently loading/showing ad */
	private String mediationClassName;
	/**
	 * Fired when a mediator fails to load, or when a per-attempt timer expires.
	 */
	private String failTrackingUrl;

	/** Current mediator used to load the ad */
	private RFMBaseMediator mediator;
	
	/**
	 * Per-attempt timer, re-armed for each mediator load. When it expires, the next response is
	 * tried.
	 */
	private Handler adTimerHandler;
	private Runnable adTimerRunnable;
	
	/**
	 * Whole-request timer, armed once per list. When it expires, the request fails and the views
	 * are reset, whatever attempt is under way.
	 */
	private Handler responseTimerHandler;
	private Runnable responseTimerRunnable;
	
	/** Holds the Future from FetchUrlTask */
	private Future trackingFuture;

	private long requestStartTime = 0;
	
	
	private boolean adCached = false;
	/**
	 * Created only for video native ads once they load, and stopped and dropped by resetAdViews.
	 */
	VisibilityTracker visibilityTracker = null;
	
	public RFMNativeManager(RFMAdHandler adHandler,RFMNativeAd.RFMNativeAdListener listener) {
		this.adHandler = adHandler;
		this.nativeAdListener = listener;
		setLoadState(0);
	}

	/**
	 * Accepts the first ad to load and ignores the rest. At state 1 another ad has already won. At
	 * state 2 the request was reset, and the handler's listener is told it timed out, but only if
	 * the view is still in init or BANNER_REQ. On acceptance it stops both timers, records
	 * creative latency, moves the view to READY_TO_DISPLAY and gives the ad to the handler's
	 * listener.
	 */
	@Override
	public void OnMediatorDidFinishLoadingAd(String mediatorName, Object ad) {
		if(Logger.isDebugEnabled()){
			Map<String, String> logMap = new HashMap<String, String>();
			logMap.put("desc", "OnMediatiorDidFinishLoadingAd , currentMediator = " + mediationClassName +" , received mediator = " 
					+ mediatorName + " | Load state =  " + loadState) ;
			logMap.put("mediationtype", mediationClassName);
			logMap.put("type", "adload");
			Logger.log(TAG, "adRequestStatus",logMap,3);
		}
		
		/** Check load state */
		if (loadState == 1){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "adRequestStatus","Ad already loaded, discarding ad from " + mediatorName);
			}
			return;
		}else if (loadState == 2){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "adRequestStatus","Ad already has been cancelled, discarding ad from " + mediatorName);
			}
			if ((adHandler.getAdStateRO().isAdInInit() || adHandler.getAdStateRO().getCurrentState() == AdState.AdViewState.BANNER_REQ) && adHandler.getAdListener()!= null){
				// If reading the app id throws, the failure is still delivered, under a
				// placeholder app id.
				try{
					((RFMNativeAd.RFMNativeAdListener)adHandler.getAdListener()).onAdFailed(adHandler.getAdRequest().getRFMAppId(),"Ad request timedout out");
				}catch(Exception e){
					((RFMNativeAd.RFMNativeAdListener)adHandler.getAdListener()).onAdFailed("Unknown AppId","Ad request timed out");
				}
			}
			return;
		}
		/** Set load state */
		setLoadState(1);
		
		
		// Stopping both timers here keeps either one from firing a timeout or falling through to
		// another response after an ad has loaded.
		cancelAdTimer();
		cancelResponseTimer();
		
		try {
			long endTime = System.currentTimeMillis();
			// requestStartTime is set only in loadBaseMediatorAd and only when
			// issue reporting is on; otherwise it stays 0 and the latency comes out as the raw
			// current epoch time.
			long creativeLoadLatency = endTime - requestStartTime;
			
			// Only one of these logs is written. When info is enabled, the latency and mediator
			// fields that only the debug branch adds are not logged.
			if(Logger.isInfoEnabled()){
				Map<String, String> logMap = new HashMap<String, String>();
				logMap.put("desc", "Loaded Ad") ;
				logMap.put("type", "adload");
				Logger.log(TAG, "adRequestStatus", logMap, 3);
			}else if(Logger.isDebugEnabled()){
				Map<String, String> logMap = new HashMap<String, String>();
				logMap.put("creativeloadlatency", Long.toString(creativeLoadLatency));
				logMap.put("desc", "Loaded Ad") ;
				logMap.put("mediationtype", mediationClassName);
				logMap.put("type", "adload");
				Logger.log(TAG, "adRequestStatus", logMap, 3);
			}
			
			if(adHandler != null && adHandler.getAdStateRO()!= null){
				
				// Latency is reported only when issue reporting is on, the same condition under
				// which loadBaseMediatorAd records requestStartTime.
				if(adHandler.isAdIssueReportEnabled() || adHandler.isAdIssueAutoRedirectReportEnabled()){
					adHandler.collectReportData(AdIssueManager.REPORT_TYPE.CREATIVE_LATENCY, Long.toString(creativeLoadLatency));
				}
				
				// The ad is passed on only while the view is still waiting for it. In any other
				// view state loadState is already 1, so the ad is dropped without a callback.
				if (adHandler.getAdStateRO().isAdInInit() || adHandler.getAdStateRO().getCurrentState() == AdState.AdViewState.BANNER_REQ){
					adHandler.setAdViewState(AdState.AdViewState.READY_TO_DISPLAY,TAG);
					if (adHandler.getAdListener() != null){
						// A non-native ad object makes this cast throw. The catch below logs it,
						// and the view has already been moved to READY_TO_DISPLAY.
						RFMNativeAdResponse nativeAdResponse = (RFMNativeAdResponse)ad;
						((RFMNativeAd.RFMNativeAdListener)adHandler.getAdListener()).onAdReceived(nativeAdResponse);
						if(nativeAdResponse != null && nativeAdResponse.getVideo()!= null){
							startVisibilityTracking(nativeAdResponse.getVideo().getMediaView());
						}
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			if(Logger.isErrorEnabled()){
				Map<String, String> logMap = new WeakHashMap<String, String>();
				logMap.put("error", e.toString());
				logMap.put("desc", "failed to update ad state while loading Ad");
				logMap.put("type", "state change");
				Logger.log(TAG, "error", logMap, 1);
			}
		}
	}
	
	/**
	 * For cacheable ads, display also counts as loading: loadState becomes 1 and both timers stop.
	 * The view state then moves to the matching displayed state and the impression URL is fired.
	 */
	@Override
	public void OnMediatorDidDisplayedAd(String mediatorName) {
		if (adHandler.isCacheableAd()){
			setLoadState(1);

			cancelAdTimer();
			cancelResponseTimer();
		}
		
		// Returning when the view is already displayed keeps a repeated display callback from
		// setting the state again and firing the impression URL a second time.
		if (adHandler.getAdStateRO().getCurrentState().name().equalsIgnoreCase(AdState.AdViewState.BANNER_DISP.name()) || 
				adHandler.getAdStateRO().getCurrentState().name().equalsIgnoreCase(AdState.AdViewState.INTERSTITIAL_DISP.name())) {
			if(Logger.isWarnEnabled()){
				Logger.warn(TAG, "adRequestStatus", "Ad is displayed state, not delegating didDisplay callback");
			}
			return;
		}
		
		if (adHandler.getAdRequest().isAdInterstitial()){
			if (Logger.isInfoEnabled()){
				Logger.info(TAG, "adRequestStatus", "RFM Interstitial Ad displayed");
			}
			adHandler.setAdViewState(AdState.AdViewState.INTERSTITIAL_DISP,TAG);
		} else {
			if (Logger.isInfoEnabled()){
				Logger.info(TAG, "adRequestStatus", "RFM Banner Ad displayed");
			}
			adHandler.setAdViewState(AdState.AdViewState.BANNER_DISP,TAG);
		}
		if (trackingUrl != null && !trackingUrl.isEmpty()) {
			fireTrackingUrl(trackingUrl);
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper. This method must therefore run on a
	 * thread that has one, and the timeout runnable runs on that same thread.
	 */
	private void startResponseTimer(){
		responseTimerHandler = new Handler();
		responseTimerRunnable = new Runnable()
        {
			public void run() 
			{
				if (Logger.isWarnEnabled()){
					Map<String, String> logMap = new WeakHashMap<String, String>();
					logMap.put("type", "timeout");
					logMap.put("desc", "Failed to load mediaton "+ mediationClassName + " in 30000  milliseconds");
					Logger.log(TAG, "adRequestStatus", logMap, 4);
				}

				failOnTimeout(true);
			}
		};
		if(Logger.isDebugEnabled()){
			Logger.debug(TAG, "adRequestStatus", "Started Ad Response timer for all mediations at "
							+ new Date(System.currentTimeMillis()).toString());
		}
	
		// The timer starts before loadNextAd sets adResponse: the ad it is about to load gives the timeout.
		AdResponse timing = adResponse != null ? adResponse
				: (adResponses != null && adIndex < adResponses.size() ? adResponses.get(adIndex) : null);
		// Example: if the first response's getResponseTimeout is 15000, failOnTimeout(true) runs
		// 15 seconds after loading starts, unless a load, a reset or a final failure cancels the
		// timer first.
		if (timing != null){
			responseTimerHandler.postDelayed(responseTimerRunnable, timing.getResponseTimeout());
		} else {
			responseTimerHandler.postDelayed(responseTimerRunnable, 30000L);
		}
	}

	
	/**
	 * Arms the per-attempt timer. Both mediator loaders call it after handleAdResponse has set
	 * adResponse, so the timeout comes from the response being loaded.
	 */
	private void startAdTimer(){
		adTimerHandler = new Handler();
		adTimerRunnable = new Runnable()
        {
			public void run() 
			{
				if (Logger.isWarnEnabled()){
					Map<String, String> logMap = new WeakHashMap<String, String>();
					logMap.put("type", "timeout");
					logMap.put("desc", "Ad timer, Failed to load ad from mediation  "+ mediationClassName + " in 10000  milliseconds");
					Logger.log(TAG, "adRequestStatus", logMap, 4);
				}
				onAdMediationTimeout();
			}
		};
		
		if(Logger.isDebugEnabled()){
			Logger.debug(TAG, "adRequestStatus", "Started Ad Mediation timer at "
					+ new Date(System.currentTimeMillis()).toString());
		}
		if (adResponse != null){
			adTimerHandler.postDelayed(adTimerRunnable, adResponse.getAdTimeout());
		} else {
			adTimerHandler.postDelayed(adTimerRunnable, 10000L);
		}
	}
	
	/**
	 * Ends the request unless an ad has loaded. The failure goes to the handler's listener, cast
	 * to the native listener type, and only while nativeAdListener is still set and the state is
	 * not 2. With createNewViews the views are also reset, which sets state 2 and turns later
	 * callbacks into no-ops.
	 */
	private synchronized void failOnTimeout(boolean createNewViews){
		cancelResponseTimer();
		if (loadState != 1){
			if (loadState != 2 && nativeAdListener != null){
				((RFMNativeAd.RFMNativeAdListener)adHandler.getAdListener()).onAdFailed(adHandler.getAdRequest().getRFMAppId(),"timeout");
			}
			if(createNewViews){
				resetAdViews();
			}
		} 
	}
	
	/**
	 * Does nothing before startResponseTimer has run, and removing a runnable that has already run
	 * has no effect.
	 */
	private void cancelResponseTimer(){
		if (responseTimerHandler != null){
			responseTimerHandler.removeCallbacks(responseTimerRunnable );
		}
	}
	
	/**
	 * Runs when the per-attempt timer expires, and is ignored once an ad has loaded.
	 */
	private void onAdMediationTimeout(){
		cancelAdTimer();
		if (loadState != 1){
			// On a per-attempt timeout, falls through to the next response while any remain, and
			// fails the whole request only when the list is used up. Fail tracking fires in both
			// cases.
			// The timed-out ad's fail tracking goes before the next ad replaces its URL.
			if (hasMoreAds()){
				fireFailTrackingUrl();
				loadNextAd();
			} else {
				failOnTimeout(true);
				fireFailTrackingUrl();
			}
		} 
	}
	
	private void cancelAdTimer(){
		if (adTimerHandler != null){
			adTimerHandler.removeCallbacks(adTimerRunnable);
		}
	}
	
	
	 /**
     * Implemented Methods from RFMMediatorListeners
     */
	@Override
	public void OnMediatorDidFailToLoadAd(String code, boolean createNewViews) {
		// The fail tracking URL fires before the state check, so it is sent even when a mediator
		// fails after the request has already been decided.
		if(Logger.isInfoEnabled()){
			Map<String, String> logMap = new HashMap<String, String>();
			logMap.put("type", "adload");
			logMap.put("desc", "Ad request failed");
			logMap.put("mediationtype", mediationClassName);
			logMap.put("error", code);
			Logger.log(TAG, "adRequestStatus", logMap, 3);
		}
		cancelAdTimer();
		
		fireFailTrackingUrl();
		
		if (loadState == 2 || loadState == 1 ){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "adRequestStatus","Ad already has been cancelled ");
			}
			return;
		}
		if (adHandler != null){
			// While the view is still requesting, the next response is tried, and the request
			// fails only once the list is used up. In the pre-cache state there is no fallback:
			// the view returns to INIT and the mediator's code goes straight to the listener.
			if (adHandler.getAdStateRO().getCurrentState() == AdState.AdViewState.BANNER_REQ || 
			adHandler.getAdStateRO().getCurrentState() == AdState.AdViewState.INTERSTITIAL_REQ){

				if (hasMoreAds()){
					loadNextAd();
				} else {
					failOnTimeout(createNewViews);
				}
			} else if (adHandler.getAdStateRO().isAdInPreCacheState()){
				adHandler.setAdViewState(AdState.AdViewState.INIT,TAG);
				if (nativeAdListener != null){
					nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(),code);
				}
			}
		}
	}


	/**
	 * A display failure moves on to the next response even at state 1, because loadNextAd sets the
	 * state back to 0. Only a reset request (state 2) stops it. With no responses left, it stops
	 * the request timer and reports the mediator's code.
	 */
	@Override
	public void OnMediatorDidFailedToDisplayAd(String code, boolean createNewViews) {
		if(Logger.isInfoEnabled()){
			Map<String, String> logMap = new HashMap<String, String>();
			logMap.put("type", "adload");
			logMap.put("desc", "Ad display failed");
			logMap.put("mediationtype",mediationClassName);
			logMap.put("error", code);
			Logger.log(TAG, "adRequestStatus", logMap, 3);
		}
		if (loadState == 2 ){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "adRequestStatus","Ad already has been cancelled ");
			}
			return;
		}
		cancelAdTimer();
		if (adHandler != null){
			if(hasMoreAds()){
				loadNextAd();
			}else{
				cancelResponseTimer();
				if (loadState != 2 && videoCallback != null) {
					videoCallback.onAdFailed(adHandler.getAdRequest()
							.getRFMAppId(), code);
				}
				if (loadState != 2 && nativeAdListener != null) {
					nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(), code);
				}
				if (createNewViews) {
					resetAdViews();
				}
			}
		}
		
	}
	
    
    /**
     * This and the full-screen, interstitial, response-message, resize and browser callbacks below
     * are accepted but change nothing in this manager.
     */
    @Override
	public void OnMediatorWillPresentFullScreenAd(boolean isVideo) {
		
	}
	
    @Override
	public void OnMediatorDidPresentFullScreenAd(boolean isVideo) {
	
    }
    
    @Override
	public void OnMediatorWillDismissFullScreenAd(boolean isVideo) {
		
	}
	
    @Override
	public void OnMediatorDidDismissFullScreenAd(boolean isVideo) {
		
	}
	
	    
    @Override
	public void OnMediatorWillDismissInterstitialAd() {
	}
	 
    @Override
	public void OnMediatorDidDismissInterstitialAd() {
	}
	

    
    @Override
	public void OnMediatorResponseMessage(String responseMessage){
	}

	@Override
	public void OnMediatorDidResized(int width, int height) {
	
	}

	@Override
	public void OnMediatorResizedAdDismissed() {
	
	}

	@Override
	public void OnMediatorResizedAdFailed(String errorMessage) {
		
	}
	
	/*
     * Browser transition
     */

    @Override
	public void OnBrowserDismissed() {
	}
	
    @Override
	public void OnBrowserDisplay() {
	}
    
	
	 /*
     * Track User Interaction
     */
	@Override
	public void onAdTouched() {
		if (Logger.isDebugEnabled()){
			Map<String, String> logMap = new HashMap<String, String>();
			logMap.put("type", "ad touched");
			Logger.log(TAG, "userinteraction", logMap, 5);
		}
		
		// Marks a browser transition on the handler, which is skipped when there is no handler.
		if (adHandler != null){
			adHandler.setBrowserTransition(true);
		}
	}
	
	 /*
     * Track gesture detecton and report ad issue
     */
    @Override
	public void onGestureDetected() {
		// Reports only while the handler's issue reporting is on. applyForensicsSettings sets that
		// flag from each response a base mediator loads.
		if (adHandler.isAdIssueReportEnabled()){
			reportAdIssues();
		}
	}
    
    
    @Override
	public void onAutoRedirectBlocked(String redirectUrl){
    	if(Logger.isInfoEnabled()){
    		Map<String, String> logMap = new WeakHashMap<String, String>();
			logMap.put("content",redirectUrl);
			Logger.log(TAG, "autoRedirectBlock", logMap, 3);
		}
		// Gated by the auto-redirect flag, which applyForensicsSettings also sets per response.
		// The blocked URL is added to the report data before the report is sent.
		if (adHandler.isAdIssueAutoRedirectReportEnabled()){
			adHandler.collectReportData(AdIssueManager.REPORT_TYPE.AUTO_REPORTED_EVENT,redirectUrl);
			reportAdIssues();
		}
    }

	
	
	@Override
	public void activityAdPositionChanged(Rect rect){
		// Forwarded only to the current mediator, and ignored before any mediator has been
		// created.
		if (mediator != null ){
			mediator.activityAdPositionChanged(rect);
		};
	}

	/**
	 * Entry point for a parsed list without caching. A null or empty list fails at once through
	 * failOnTimeout(true). Otherwise the request timer starts before the first load, so it covers
	 * every attempt in the list.
	 */
	public void processAdResponse(List<AdResponse> responseList){
		loadState = 0;
	
		if (responseList != null && responseList.size() > 0 ){
			this.adResponses = responseList;
			startResponseTimer();
			loadNextAd();
		} else{
			failOnTimeout(true);
		}
	}
	
	/**
	 * Both the list and the raw data are handed on, and cacheAdResponses decides whether the raw
	 * data is stored.
	 */
	@Override
	public void processResponse(String data,List<AdResponse> responseList) {
		this.adResponses = responseList;
		cacheAdResponses(data);
	}
	
	
	 /** Cache ad response */
	private void cacheAdResponses(String data) 
	{
		// For cacheable ads, the raw response is stored under the app id before loading starts. An
		// empty list fails with "No Ads to cache" and starts no timer. Non-cacheable ads go
		// straight to startAdLoad, which fails an empty list through failOnTimeout.
		if(adHandler.isCacheableAd())
		{
			String appid = adHandler.getAdRequest().getRFMAppId();
			if(adResponses != null && adResponses.size() > 0){
				CacheManager.getInstance(adHandler.getContext()).cacheString(appid, data);
				startAdLoad();
				adCached = true;
			}else{
				adHandler.setAdViewState(AdState.AdViewState.INIT,TAG);
				if (nativeAdListener != null){
					nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(), "No Ads to cache");
				}
			}
		}else{
			startAdLoad();
		}
	}
	
	/** Start loading ad(s) */
	private void startAdLoad()
	{
		// Same sequence as processAdResponse, for a list that processResponse has already stored.
		loadState = 0;
		if (adResponses != null && adResponses.size() > 0){
			startResponseTimer();
			loadNextAd();
		} else {
			failOnTimeout(true);
		}
	}
	
	 /** Send request to custom mediator */
	private void loadCustomMediatorAd()
	{
		// Used for "mp" responses. Any previous mediator's view is reset before that mediator is
		// replaced.
		if(adResponse != null){
			if (mediator != null){
				mediator.resetMediatorAdView();
			}
		
			mediator = new RFMCustomMediator();
			if (Logger.isWarnEnabled()){
				Map<String, String> logMap = new WeakHashMap<String, String>();
				logMap.put("desc", "Requesting Ad with Custom Mediator " + mediator.getClass().getCanonicalName());
				logMap.put("type", "ad load");
				Logger.log(TAG, "adRequestStatus", logMap, 5);
			}
	
			try{
				mediationClassName = adResponse.getMediationPartnerInfo().getAdapterClassname();
			}
			catch(Exception e){
				// Without adapter info the response's position is used instead. adIndex has
				// already been advanced, so the first response in the list is named "1".
				mediationClassName = Integer.toString(adIndex);
			}
		
			mediator.init(this, adHandler);
			// The ad timer is armed before loadAd. A callback that arrives during loadAd itself
			// then finds a timer to cancel, rather than leaving one to fire afterwards.
			startAdTimer();
			mediator.loadAd(adResponse);
		} 
	}

	 /** request ad with Mediation Id */
	private void loadBaseMediatorAd(String mediationType, AdResponse currentAdResponse) {
		// Picks the mediator for the creative API. An unknown type skips to the next response, and
		// loadNextAd fails the request when none are left.
		if(currentAdResponse != null){
			if (mediator != null) {
				mediator.resetMediatorAdView();
			}

			mediator = RFMBaseMediator.getMediator(mediationType);
			if (mediator != null) {
				if(Logger.isDebugEnabled()){
					Map<String, String> logMap = new WeakHashMap<String, String>();
					logMap.put("desc","Loading Ad with Base Mediator class "+ mediator.getClass().getCanonicalName());
					logMap.put("type", "ad load");
					Logger.log(TAG, "adRequestStatus", logMap,5);
				}
				
				// These flags come from earlier applyForensicsSettings calls. This response's own
				// forensics settings are applied only at the end, after loadAd.
				if (adHandler.isAdIssueReportEnabled()
						|| adHandler.isAdIssueAutoRedirectReportEnabled()) {
					requestStartTime = System.currentTimeMillis();
					adHandler.collectAdIssueData(adHandler.getAdRequest(),
							currentAdResponse);
					adHandler.collectAdIssueInfo("native",
							currentAdResponse.getCreativeCode().toString());
				}

				// This name is fixed whatever getMediator returned. mediationClassName is read
				// only to label log entries.
				mediationClassName = "com.syrodex.sdk.ui.mediator.NativeApiMediator";
				mediator.init(this, adHandler);
				startAdTimer();
				mediator.getRfmAdHandler().setExpiry(currentAdResponse.getCacheExpiry());
				mediator.loadAd(currentAdResponse);
				applyForensicsSettings(currentAdResponse);
			} else {
				if (Logger.isWarnEnabled()) {
					Map<String, String> logMap = new WeakHashMap<String, String>();
					logMap.put("desc","Failed to get mediation type to handle ad creative, type:"+ mediationType);
					logMap.put("type", "ad load");
					Logger.log(TAG, "adRequestStatus", logMap,4);
				}
				loadNextAd();
			}
		}
	}
	
	/**
	 * Copies the response's forensics server and reporting flags onto the handler. Later calls to
	 * onGestureDetected, onAutoRedirectBlocked and loadBaseMediatorAd read those flags.
	 */
	private void applyForensicsSettings(AdResponse serverResponse){
		if (adHandler != null && serverResponse != null){
			adHandler.setForensicServerUrl(serverResponse.getForensicsServer());
			adHandler.enableAdIssueReport(serverResponse.getForensics());
			adHandler.setAdIssueAutoRedirectReportEnabled(serverResponse.getForensicsAutoRedirectBlocked());
		}
	}
	
	
	  /** check more ads are present */
	private synchronized boolean hasMoreAds(){
		// Example with three responses: each load takes index 0, 1, then 2 and leaves adIndex at
		// 1, 2, then 3. After the third failure, 3 < 3 is false and the request fails.
		if (adIndex < adResponses.size()){
			return true;
		} else
		{
			return false;
		}		
	}
	
	
	/** Loads the next ad from the response list, or fails when none are left */
	private synchronized void loadNextAd(){
		// Resets loadState to 0 for each attempt and post-increments adIndex, so each response is
		// handed on at most once. Any exception is swallowed and printed only in debug, which
		// leaves a running response timer to end the request.
		try{
			if (Logger.isDebugEnabled()){
				Logger.debug(TAG, "adRequestStatus","Ads from server: " + adResponses.size() + ", working on Ad at position "  + adIndex);
			}
		
			if (adIndex < adResponses.size()){
				setLoadState(0);
				handleAdResponse(adResponses.get(adIndex++));
			} else {
				failOnTimeout(true);
			}
		} catch(Exception e){
			if (Logger.isDebugEnabled()){
				e.printStackTrace();
			}
		}	
	}
	
	 /** Check adResponse code */
	private boolean handleAdResponse(AdResponse currentAdResponse)
	{
		// Sorts one response by its fields. "mp" goes to the custom mediator. Status "error" or a
		// missing creative skips ahead while responses remain. Status "ok" with an API and a
		// creative goes to a base mediator. An unknown format, a null response or rspValid "false"
		// fails the request, sets the view to INIT and stops the request timer. Only the
		// unknown-format case returns false.
		this.adResponse = currentAdResponse;
		if (adResponse != null && !"false".equals(adResponse.getRspValid())){
			if ("mp".equalsIgnoreCase(adResponse.getCreativeApi())){
				if (adResponse.getTrackingURL() != null)
					trackingUrl = adResponse.getTrackingURL();
				if (adResponse.getFailTrackingURL() != null)
					failTrackingUrl = adResponse.getFailTrackingURL();
				loadCustomMediatorAd();
			}
			else{
				// Error or missing-creative responses move on to the next response; the last one
				// reports failure and stops the whole request's timer, so the failure is told once.
				if ("error".equals(adResponse.getStatus()) || adResponse.getCreativeCode() == null){
					if(Logger.isInfoEnabled()){
						Map<String, String> logMap = new WeakHashMap<String, String>();
						logMap.put("reason","Creative data missing from server response");
						logMap.put("desc", "No Ads available") ;
						logMap.put("type", "ad request error");
						Logger.log(TAG, "error", logMap,3);
					}
					if (hasMoreAds()){
						loadNextAd();
						return true;
					}
					adHandler.setAdViewState(AdState.AdViewState.INIT,TAG);
					cancelResponseTimer();
					if (nativeAdListener != null){
						nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(),"Creative data missing from RFM Server");
					}
				}
				else if ("ok".equals(adResponse.getStatus()) && adResponse.getCreativeApi()!= null && adResponse.getCreativeCode()!= null){
					// The (int) cast drops any fractional part of the requested size before it is
					// stored as text.
					adResponse.setAdWidth(Integer.toString((int)adHandler.getAdRequest().getRFMAdWidth()));
					adResponse.setAdHeight(Integer.toString((int)adHandler.getAdRequest().getRFMAdHeight()));
					if (adResponse.getTrackingURL() != null)
						trackingUrl = adResponse.getTrackingURL();
					if (adResponse.getFailTrackingURL() != null)
						failTrackingUrl = adResponse.getFailTrackingURL();
					loadBaseMediatorAd(adResponse.getCreativeApi(), adResponse);
				}
				else{
					if (Logger.isWarnEnabled()){
						Logger.warn(TAG, "adRequestStatus","Unknown response format from server");
					}
					adHandler.setAdViewState(AdState.AdViewState.INIT,TAG);
					cancelResponseTimer();
					if (nativeAdListener != null){
						nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(),"Unknown response format from server");
					}
					return false;
				}
			}	
		
		} else{
			if(Logger.isInfoEnabled()){
				Map<String, String> logMap = new WeakHashMap<String, String>();
				logMap.put("reason","Invalid json response from server");
				logMap.put("desc", "No Ads available") ;
				logMap.put("type", "ad request error");
				Logger.log(TAG, "error", logMap,3);
			}
			adHandler.setAdViewState(AdState.AdViewState.INIT,TAG);
			cancelResponseTimer();
			if (nativeAdListener != null){
				nativeAdListener.onAdFailed(adHandler.getAdRequest().getRFMAppId(),"Invalid server response, no Ads available");
			}
		}
		return true;
	}
	
	
	@Override
	public void onVideoAdStarted() {
		if (videoCallback != null){
			videoCallback.onVideoStarted(adHandler.getAdRequest().getRFMAppId());
		}
	}
	
	@Override
	public void onVideoAdComplete() {
		if (videoCallback != null){
			videoCallback.onVideoCompleted(adHandler.getAdRequest().getRFMAppId(),adResponse.getReward());
		}
	}
	 /** Fire tracking url asynchronously */
	@SuppressLint("NewApi")
    private void fireTrackingUrl(String formattedUrl)
	{
		// Fire-and-forget: FetchUrlTask runs on the shared executor, and a failed submit is only
		// logged.
		if (Logger.isWarnEnabled()) { Logger.warn(TAG, "adTracking", "Fire tracking URL" + formattedUrl); }
		FetchUrlTask fetchUrlTask = new FetchUrlTask(formattedUrl);
		try {
			// The Future is kept so that resetAdViews can cancel a tracking request that is still
			// in flight; only the latest one is kept (fireFailTrackingUrl puts the earlier back).
			trackingFuture = ExecutorHolder.getInstance().getExecutor().submit(fetchUrlTask);
		} catch (Exception e) {
			Logger.error(TAG, "adTracking", "Failed to firing tracking URLs"+ e.getMessage() + e.getCause());
		}
 	}
	
	@Override
	public boolean displayAd(){
		// Does nothing and returns false.
		return false;
	}
	 /** Clear adHandler instances */
	@Override
	public synchronized void resetAdViews()
	{
		// Timers stop first so that neither fires into a half-reset manager. State 2 turns later
		// mediator callbacks into no-ops. Clearing adResponse makes the next response timer take
		// its timeout from the list.
		cancelAdTimer();
		cancelResponseTimer();
		setLoadState(2);
		if (mediator != null){
			mediator.resetMediatorAdView();
		}

		if (trackingFuture != null) {
			trackingFuture.cancel(true);
		}
		adResponse = null;
		adHandler.setInitState(TAG);
		if (adHandler.isCacheableAd()){
			if (Logger.isWarnEnabled()) {
				Map<String, String> logMap = new WeakHashMap<String, String>();
				logMap.put("type", "close ad");
				logMap.put("desc", "Clear cached data closed");
				Logger.log(TAG, "userinteraction", logMap, 4);
			}
			clearVastVideoFromCache();
		}
		
		
		// Only the constructor sets this field, so from here on every listener call guarded by it
		// is skipped.
		nativeAdListener = null;
		if (visibilityTracker != null){
			visibilityTracker.stop();
			visibilityTracker = null;
		}
	}

	@Override
	public RFMAdHandler getAdHandler(){
		return adHandler;
	}
	
	
	// Report ad issues
	private void reportAdIssues(){
		if(Logger.isDebugEnabled()){
			Logger.debug(TAG, "adReporting", "Reporting AQIssues");
		}
		adHandler.sendAdIssueReport();
	}
	
	private void fireFailTrackingUrl(){
		// A missing or empty URL fires nothing.
		if (failTrackingUrl != null && !failTrackingUrl.isEmpty()){
			// The reset that follows a failure cancels trackingFuture, so the fail beacon is not kept there.
			Future kept = trackingFuture;
			fireTrackingUrl(failTrackingUrl);
			trackingFuture = kept;
		}
	}
	
	/**
	 * Writes under the instance lock that failOnTimeout, loadNextAd, hasMoreAds and resetAdViews
	 * also hold.
	 */
	private synchronized void setLoadState(int state){
		loadState = state;
	}

	/** Removes the cached data of a VAST mediator's ad */
	private boolean clearVastVideoFromCache() {
		try {
			// Acts only when the current mediator is a VAST mediator. deleteIfExists and
			// removeFromCache are both keyed by the app id, and the result of removeFromCache is
			// returned. Any exception is swallowed and false is returned.
			if (mediator instanceof VASTApiMediator) {
				if (Logger.isWarnEnabled()) {
					Logger.warn(TAG, "cache",
							"Attempt to clear video from cache ");
				}
				CacheManager.getInstance(adHandler.getContext()).deleteIfExists(
						adHandler.getAdRequest().getRFMAppId());
				return CacheManager.getInstance(adHandler.getContext())
						.removeFromCache(
								adHandler.getAdRequest().getRFMAppId(),
								1);
			}
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "vast", "Clear Vast Video from Cache");
			}
		}
		return false;
	}
	
	
	 /** start video visibility tracking */
	private void startVisibilityTracking(Object object) {
		// Only an RFMNativeMediaView is tracked, and the view itself is added as the visibility
		// listener. The instanceof test also rules out null.
		if (object != null && object instanceof RFMNativeMediaView) {
			visibilityTracker = VisibilityTracker.create((RFMNativeMediaView)object,50);
			visibilityTracker.addVisibilityListener((RFMNativeMediaView)object);
		}
	}
}
