/*
 * Drives one ad view's requests and display through AdManager. It owns the AdState for the view
 * and exposes a read-only reader of it. It keeps the current request, listeners, density, expiry
 * and broadcast id, and forwards ad-issue data to a lazily created AdIssueManager. A request first
 * resets a banner or interstitial state, optionally prepares ad-issue collection, stores the
 * request and then hands this handler to AdManager.handleAction; showCachedAd and resetAdView also
 * go through handleAction.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;
import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.adissue.RFMAdForensicsStatusListener;
import com.syrodex.sdk.ui.mediator.RFMAdForensicsTouchGesture;

public class RFMAdHandler {
  private final String logTag = "RFMHandler";

  private RFMAdView view;
  private LoadCreativeListener loadCreativeListener;

  /**
   * Single-method callback that receives a loaded creative's view; here it is only stored and
   * returned.
   */
  public interface LoadCreativeListener{
    public void onCreativeLoaded(View v);
  }

  void setLoadCreativeListener(LoadCreativeListener listener){
    loadCreativeListener = listener;
  }

  public LoadCreativeListener getLoadCreativeListener(){
    return loadCreativeListener;
  }
  /**
   * Acquiring state of Ad
   */
  private AdState adState;
  /**
   * Read-only facade over adState; every call reads the live state, so it reflects later changes.
   */
  private AdStateReader adStateRO;

  /**
   * Constructor
   *
   * @param context
   *            Context
   * @param listener
   *            Instance/implementation of AdView listener
   * @param view
   *            Ad view handled by this handler
   */
  RFMAdHandler(Context context, RFMAdViewListener listener, RFMAdView view) {
    // context is assigned before initDefaults, which builds a WebView from it to read the user
    // agent.
    this.context = context;
    this.view = view;
    setRFMAdViewListener(listener);
    initDefaults();
  }

  private Context context;
  private float density;
  private RFMAdRequest adRequest;
  private String serverUrl;
  private boolean fromBrowser;
  private RFMAdListener adListener;
  // A listener for interstitial complete, to return interstitial's progress status.
  private RFMInterstitialAd.InterstitialCompleteListener interstitialCompleteListener;
  private AdIssueManager adIssueManager;
  /**
   * Zero until the ad-issue manager is created, since the id is generated only then.
   */
  private long adIssueReporterBroadcastId;

  public long getAdIssueReporterBroadcastId(){
    return adIssueReporterBroadcastId;
  }

  private void initAdIssueManager(){
      // Created once. The broadcast id is generated only at creation, and the full-screen flag is
      // copied at that moment, so later setFullScreenForInterstitial calls do not reach an
      // existing manager.
      if(adIssueManager==null) {
        adIssueReporterBroadcastId = NetUtils.generateUniqueId();
        adIssueManager = new AdIssueManager(context,
            new RFMAdForensicsStatusListener() {
              // Callbacks go to whatever forensics listener is set when they fire, so the listener
              // may be set after the manager exists.
              @Override
              public void rfmAdForensicsReportStarted() {
                //Forward Call back to Ad Listener
                if(forensicsListener != null){
                  forensicsListener.rfmAdForensicsReportStarted();
                }
              }

              @Override
              public void rfmAdForensicsReportCompleted(boolean success,
                  String message) {
                //Forward Call back to Ad Listener
                if(forensicsListener != null){
                  forensicsListener.rfmAdForensicsReportCompleted(success, message);
                }
              }
            }, isInterstitialFullScreen(), adIssueReporterBroadcastId);
      }
  }

  public void setRFMAdForensicsStatusListener(RFMAdForensicsStatusListener listener){
    forensicsListener = listener;
  }

  //Pass a request and its response to the ad issue manager
  void collectAdIssueData(RFMAdRequest adRequest, AdResponse adResponse){
    // All collect methods do nothing until the manager exists, which happens only through
    // requestAd with reporting enabled or through setForensicServerUrl.
    if(adIssueManager != null){
      adIssueManager.collectAdIssueData(adRequest, adResponse);
    }
  }

  //Pass report data of the given type to the ad issue manager
  void collectReportData(AdIssueManager.REPORT_TYPE reportType, String value){
    if(adIssueManager != null){
      adIssueManager.collectAdIssueData(reportType, value);
    }
  }

  void collectAdIssueInfo(String impressionId, String requestUrl){
    if(adIssueManager != null){
      adIssueManager.collectAdIssueData(impressionId, requestUrl);
    }
  }

  void setForensicServerUrl(String url){
    // The manager is created first, so this call works even before any request.
    initAdIssueManager();
    adIssueManager.setForensicServer(url);
  }
  //Ad Issue Config
  private boolean adIssueReportEnabled = false;
  private boolean adIssueAutoRedirectEnabled = false;
  private RFMAdForensicsStatusListener forensicsListener;
  private RFMAdForensicsTouchGesture touchGesture;

  public void enableAdIssueReport(boolean enable){
    // Checked at the next requestAd; turning it on prepares the ad-issue manager at that point.
    adIssueReportEnabled = enable;
  }

  public boolean isAdIssueReportEnabled(){
    return adIssueReportEnabled;
  }

  protected void setAdIssueAutoRedirectReportEnabled(boolean enable){
    adIssueAutoRedirectEnabled = enable;
  }

  public boolean isAdIssueAutoRedirectReportEnabled(){
    return adIssueAutoRedirectEnabled;
  }

  private boolean fullScreenInterstitial;

  public void setFullScreenForInterstitial(boolean enable){
    fullScreenInterstitial = enable;
  }

  public boolean isInterstitialFullScreen(){
    return fullScreenInterstitial;
  }

  /**
   * Cleans up the ad view by resetting it.
   */
  public void rfmAdViewDestroy() {
    // Logs and delegates to resetAdView, which clears the state and asks AdManager to reset the
    // view.
    if(Logger.isInfoEnabled()) Logger.info(logTag,"cleanUp","Clean up Ad View");
    resetAdView();
  }

  public void setRFMAdVListener(RFMAdListener adListener){
    setAdListener(adListener);
  }

  /**
   * Sets the Listener instance for this AdView.
   * <p/>
   * This must be set if the caller is interested in listening to the lifecycle
   * events of the Ad being displayed in the AdView.
   *
   * @param adListener
   *            instance of class handling AdViewListener events
   */
  public void setRFMAdViewListener(RFMAdViewListener adListener) {
    // All three listener setters store into the same adListener field, so the last call wins.
    setAdListener(adListener);
  }

  public void setRFMAdViewListener(RFMInterstitialAdViewListener adListener){
    setAdListener(adListener);
  }

  public void setRFMAdForensicsTouchGesture(RFMAdForensicsTouchGesture touchGesture){
    this.touchGesture = touchGesture;
  }

  void sendAdIssueReport(){
    if(adIssueManager != null){
      // Sends only when the manager holds a collected ad-issue request.
      if(adIssueManager.getAdIssueRequest() != null){
        adIssueManager.sendAdIssueData();
      }
    }
  }

  public RFMAdForensicsTouchGesture getRFMAdForensicsTouchGesture(){
    return touchGesture;
  }

  public void setRFMAdRequest(RFMAdRequest request){
    adRequest = request;
  }

  public RFMAdRequest getAdRequest(){
    return adRequest;
  }
  /**
   * Requests a non-cached ad through the AdManager.
   *
   * @param request
   *            Request describing the ad to fetch.
   */
  public boolean requestRFMAd(RFMAdRequest request) {
    // Marks the caller's own request object as non-cacheable before it is stored.
    request.setCacheableAd(false);
    return requestAd(request);
  }


  private boolean requestAd(RFMAdRequest request) {
    // An ad shown in a banner, or an interstitial that is or was displayed, is reset before the
    // new request.
    if (adState.isAdInBannerView() || adState.getCurrentState() == AdState.AdViewState.INTERSTITIAL_DISP
        || adState.getRFMAdViewPrevState() == AdState.AdViewState.INTERSTITIAL_DISP){
      rfmAdViewDestroy();
    }
    if(adIssueReportEnabled || adIssueAutoRedirectEnabled){
      initAdIssueManager();
      // Ad-issue data from the previous request is cleared, so each report covers one request.
      adIssueManager.clearAdIssueData();
    }

    // The request summary is recorded only when a listener is set and reporting is enabled;
    // auto-redirect alone does not record it.
    if(getAdListener()!=null && this.isAdIssueReportEnabled()){
      this.collectReportData(AdIssueManager.REPORT_TYPE.RFM_SDK_REQ, request.toReportString());
    }
    // Stored before the hand-off to AdManager, so getAdRequest already returns it during that
    // call.
    this.adRequest = request;

    return AdManager.getInstance().handleAction(0,this,null);
  }

  public boolean requestCachedRFMAd(RFMAdRequest request){
    request.setCacheableAd(true);
    // Same path as requestRFMAd, but marks the request cacheable so it can later be shown with
    // showCachedAd.
    return requestAd(request);
  }

  public boolean isCacheableAd(){
    // False when no request has been made yet.
    return adRequest != null && adRequest.isCacheableAd();
  }

  public void enableHWAcceleration(boolean enable) {
    NetUtils.setHardwareAccelerationEnabled(enable);
  }

  private String userAgent;

  /**
   * Resets the ad state and asks the AdManager to reset the ad view.
   */
  void resetAdView() {
    // The local state is reset before AdManager is asked to reset the view.
    adState.reset(logTag);
    if(Logger.isDebugEnabled()) Logger
        .debug(logTag, "cleanUp", "Requesting AdManager for resetAdView");
    AdManager.getInstance().handleAction(3,this,null);
  }

  public Context getContext() {
    return context;
  }

  public String getCurrentRequestServerUrl() {
    return serverUrl;
  }

  protected RFMAdListener getAdListener() {
    return adListener;
  }


  private void setAdListener(RFMAdListener adViewListener) {
    this.adListener = adViewListener;
  }

  public void setRFMInterstitialAdOnCompleteListener(RFMInterstitialAd.InterstitialCompleteListener interstitialCompleteListener){
    this.interstitialCompleteListener = interstitialCompleteListener;
  }

  public RFMInterstitialAd.InterstitialCompleteListener getRFMInterstitialAdOnCompleteListener() {
    return interstitialCompleteListener;
  }

  public float getDensity() {
    return density;
  }

  public void setDensity(float density) {
    this.density = density;
  }

  synchronized void setAdViewState(AdState.AdViewState state, String opName) {
    adState.setAdViewState(state, opName);
  }

  private void setAdDownloadStatus(AdState.AdDownloadStatus status, String opName) {
    adState.setAdDownloadStatus(status, opName);
  }

  /**
   * Resets the view state and then the download status, tagging each with opName.
   */
  void setInitState(String opName) {
    setAdViewState(AdState.AdViewState.INIT, opName);
    setAdDownloadStatus(AdState.AdDownloadStatus.DOWNLOAD_INIT, opName);
  }

  public AdState.AdStateRO getAdStateRO(){

    return adStateRO;
  }

  private class AdStateReader implements AdState.AdStateRO{
    @Override
    public AdState.AdViewState getRFMAdViewState() {
      return adState.getRFMAdViewState();
    }

    @Override
    public AdState.AdViewState getRFMAdViewPrevState() {
      return adState.getRFMAdViewPrevState();
    }

    @Override
    public AdState.AdViewState getCurrentState() {
      return adState.getCurrentState();
    }

    @Override
    public AdState.AdDownloadStatus getAdDownloadStatus() {
      return adState.getAdDownloadStatus();
    }

    @Override
    public boolean isTransitionFromBrowserToLanding() {
      return adState.isTransitionFromBrowserToLanding();
    }

    @Override
    public boolean isTransitionFromBrowserToInterstitial() {
      return adState.isTransitionFromBrowserToInterstitial();
    }

    @Override
    public boolean isAdInLandingView() {
      return adState.isAdInLandingView();
    }

    @Override
    public boolean isAdInBannerView() {
      return adState.isAdInBannerView();
    }

    @Override
    public boolean isAdInInit() {
      return adState.isAdInInit();
    }

    @Override
    public boolean isAdInWaiting() {
      return adState.isAdInWaiting();
    }

    @Override
    public boolean isAdInterstitial() {
      return adState.isAdInterstitial();
    }

    @Override
    public boolean isAdResized() {
      return adState.isAdResized();
    }

    @Override
    public boolean isAdInPreCacheState() {
      return adState.isAdInPreCacheState();
    }

    @Override
    public boolean isAdReadyToDisplay() {
      return adState.isAdReadyToDisplay();
    }


  }

  private void initDefaults() {
    // A fresh state is reset right away with the log tag, and the read-only reader is created over
    // it.
    adState = new AdState();
    adState.reset(logTag);
    adStateRO = new AdStateReader();
    // The server URL is fixed here, and getCurrentRequestServerUrl returns it unchanged.
    serverUrl = "http://ads.adserver.example";
    // Builds a throwaway WebView only to read the platform's default user agent string; cookies
    // are then accepted through the WebView CookieManager.
    userAgent = new WebView(context).getSettings().getUserAgentString();
    CookieManager.getInstance().setAcceptCookie(true);
  }

  public boolean isAdAvailableToDisplay() {
    // Only READY_TO_DISPLAY counts; a pre-cached ad returns false here even though showCachedAd
    // can display it.
    return adState.getCurrentState() == AdState.AdViewState.READY_TO_DISPLAY;
  }

  public boolean showCachedAd() throws RFMException {
    boolean displayed = false;
    // Requires a request to be set first; a request that is neither cacheable nor interstitial
    // throws RFMException instead of returning false.
    if(adRequest.isCacheableAd() || adRequest.isAdInterstitial()){
      // Ready and pre-cached ads take the same display path; any other state returns false after
      // an info log.
      if (adState.isAdReadyToDisplay()) {
        displayed = AdManager.getInstance().handleAction(1, this, null);
      } else if(adState.isAdInPreCacheState()){
        displayed = AdManager.getInstance().handleAction(1, this, null);
      } else if(Logger.isInfoEnabled()){
        Logger.info(logTag, "adRequestStatus", "Cached Ad cannot be displayed");
      }
    } else {
      throw new RFMException(RFMException.NOT_CACHEABLE_REASON,RFMException.NOT_CACHEABLE_DETAIL);
    }

    return displayed;
  }

  public String getUserAgent() {
    return userAgent;
  }

  private long broadcastId;

  public void setBroadcastId(long broadcastId) {
    this.broadcastId = broadcastId;
  }

  public long getBroadcastId() {
    return broadcastId;
  }

  void setBrowserTransition(boolean fromBrowser) {
    this.fromBrowser = fromBrowser;
  }

  private long expiry;

  public long getExpiry() {
    return expiry;
  }

  void setExpiry(long newExpiry) {
    this.expiry = newExpiry;
  }

  private boolean visible = false;

  public boolean getVisibility() {
    return visible;
  }

  public int getHeight() {
    // Requires a request to be set; its height is narrowed to int by the cast.
    return (int)adRequest.getRFMAdHeight();
  }

  public int getWidth() {
    // Same precondition as getHeight, applied to the width.
    return (int)adRequest.getRFMAdWidth();
  }

  public RFMAdView getView() {
    return this.view;
  }
}
