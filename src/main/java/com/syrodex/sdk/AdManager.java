/*
 * Singleton that takes ad actions from handlers, sends ad requests on background tasks and routes
 * each response back to the object registered for that request. Each normal request registers a
 * manager object in adObjects under the handler's hashCode. A fast-lane request registers a
 * FastLaneRequest holder under a generated id instead. Responses arrive at onAdResponse, which
 * parses them in the background when needed. handleAdResponse then finds the entry by request id:
 * fast-lane entries cache the raw response by app id for the next normal request, and UI managers
 * get the response through a delayed ResponseDispatcher. requestTasks keeps the running tasks so
 * they can be cancelled once a response is handled, and clearAllAds drops the singleton so that
 * the next getInstance starts empty.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.cache.AsyncTaskExecutor;
import com.syrodex.cache.CacheManager;
import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;
import com.syrodex.sdk.AdState.AdStateRO;
import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.RFMFastLane.RFMFastLaneAdListener;
import com.syrodex.sdk.RFMNativeAd.RFMNativeAdListener;
import com.syrodex.sdk.adissue.AdIssueManager.REPORT_TYPE;
import com.syrodex.sdk.ui.mediator.RFMAdForensicsTouchGesture;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 
 * Ads management class - handle all ad calls
 */
@SuppressWarnings("ucd")
public class AdManager {

	/**
	 * Also passed as the source tag to setInitState and setAdViewState, so state changes made here
	 * carry this tag.
	 */
	public static final String LOG_TAG = "AdManager"; //$NON-NLS-1$
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object;
	 * clearAllAds sets it back to null, after which the next getInstance builds a fresh manager.
	 */
	private static volatile AdManager instance = null;
	private volatile SparseArray<Object> adObjects = new SparseArray<Object>(10); // key is the ad handler's hashCode, or a generated id for a fast-lane request
	/**
	 * Keys in use are the handler hashCode for normal requests, the generated id for fast-lane
	 * requests, and response.hashCode() for parse tasks; handleAdResponse cancels both the
	 * request-id entry and the response-hash entry.
	 */
	private volatile SparseArray<CancelableTask> requestTasks = new SparseArray<CancelableTask>(
			10); // key is hashCode of ad
	/**
	 * Shared by every request, so onAdResponse measures latency from the most recent send: with
	 * request A sent at 1000 ms, B at 1200 ms and A's response at 1500 ms, A is logged with 300
	 * ms.
	 */
	private long requestStartTime = 0;
	private boolean fastLaneRequested = false;

	
	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private AdManager() {
		adObjects = new SparseArray<Object>(10);
		requestTasks = new SparseArray<CancelableTask>(10);
	}

	/**
	 * Get singleton instance of AdManager
	 * 
	 * @return AdManager
	 */
	public static AdManager getInstance() {
		// The first unlocked check skips the lock once the instance exists; the second check
		// inside the lock stops two threads that both saw null from each building a manager.
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Call AdManager to handle the request
	 */
	synchronized boolean handleAction(int requestMethod, RFMAdHandler adHandler,
			HashMap<String, Object> params) {
		boolean res = false;

		// Code 0 requests, 1 displays, 4 repositions and 3 resets; a reset always returns false,
		// and any other code does nothing and returns false. Because the method is synchronized on
		// this, actions run one at a time, and they share that lock with cleanUp.
		switch (requestMethod) {
		case 0:
			res = this.handleAdRequest(adHandler);
			break;
		case 1:
			res = this.displayAd(adHandler);
			break;
		case 4:
			res = this.updateAdPosition(adHandler, params);
			break;
		case 3:
			this.resetAd(adHandler);
			break;
		default:
			break;
		}
		return res;
	}


	@SuppressWarnings("unchecked")
	private Class<? extends RFMAdRequest> loadRequestClass(String requestClass) {
		Class<? extends RFMAdRequest> rfmCustomAdRequestClass = null;
		if(requestClass != null) {
			try {
				rfmCustomAdRequestClass = (Class<? extends RFMAdRequest>) Class
						.forName(requestClass);

			
			} catch (NoClassDefFoundError e) {
				if (Logger.isDebugEnabled()) {
					Map<String, String> keyValueMap = new WeakHashMap<String, String>();
					keyValueMap.put("type", "custom request"); //$NON-NLS-1$
					keyValueMap.put("desc", "Custom Ad Request is not available"); //$NON-NLS-1$
					Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 5); //$NON-NLS-1$
				}
			} catch (ClassNotFoundException e) {
				if (Logger.isDebugEnabled())
					Logger.debug(LOG_TAG, "adRequestStatus", "Custom Ad Request is not available"); //$NON-NLS-1$
			} catch(Exception e) {
				if(Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		return rfmCustomAdRequestClass;
	}

	/**
	 * A null request or listener returns false without any callback. When offline, the listener
	 * gets onAdFailed and false is returned. An exception from startFastLaneRequest is only
	 * printed, and false is returned.
	 */
	boolean requestFastLane(Context context, RFMAdRequest adRequest,
			RFMFastLaneAdListener listener) {
		boolean res = false;

		if (adRequest == null || listener == null) {
			return res;
		}

		if (!DefaultHttpConnection.isNetworkAvailable(context)) {
			if (Logger.isWarnEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("type", "network error"); //$NON-NLS-1$
				keyValueMap.put("desc",
						"network not available, device may be offline"); //$NON-NLS-1$
				Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 3); //$NON-NLS-1$
			}
			listener.onAdFailed("Ad Request Denied:Network not available"); //$NON-NLS-1$
			return false;
		}
		try {
			res = this.startFastLaneRequest(context, adRequest, listener);
			// The flag is set even when startFastLaneRequest returns false. It is never cleared, so
			// every later request checks the cache first.
			this.fastLaneRequested = true;
			
		} catch (Exception e) {
			if (Logger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
		return res;
	}
	/**
	 * Registers a FastLaneRequest holder under a generated id and sends the request with that id.
	 * handleAdResponse later recognises the id's entry as a FastLaneRequest and passes the result
	 * to processFastLaneResponse instead of a UI manager.
	 */
	private boolean startFastLaneRequest(Context context,
			RFMAdRequest adRequest,
			RFMFastLaneAdListener listener) {
		boolean res = false;

		final FastLaneRequest fastLaneRequest = new FastLaneRequest();
		fastLaneRequest.context = context;
		fastLaneRequest.appId = adRequest.getRFMAppId();
		fastLaneRequest.listener = listener;
		
		long requestId = trackFastLaneRequest(fastLaneRequest);

		String serverName = adRequest.getRFMServerName();
		List requestParams = adRequest
				.createRFMRequestParamsList(context);
		requestStartTime = System.currentTimeMillis();

		// A WebView is built here only to read its default user agent string for the request.
		String useragent = (new WebView(context)).getSettings()
				.getUserAgentString();
		final String url = serverName + "ad_request"; //$NON-NLS-1$

		WeakReference<Context> weakRefContext = new WeakReference<Context>(
				context);
		AdRequestTask adRequestTask = new AdRequestTask(new AdResponseHandler() {
			@Override
			public void processAdResponse(String response,
					List<AdResponse> adResponses,
					Map<String, String> mediaResponseProperties, long requestId,
					String error) {
				onAdResponse(response, adResponses, mediaResponseProperties,
						requestId, error);
			}

		}, useragent, weakRefContext, requestId, false);
		try {
			AsyncTaskExecutor.execute(adRequestTask, url,
					requestParams);
			// The task is stored only after execute succeeds, under the same id as the holder, so
			// that processFastLaneResponse can cancel it by that id.
			addRequestTask(adRequestTask, requestId);
			res = true;
		} catch (Exception e) {
			if (Logger.isWarnEnabled()) {
				Logger.warn(LOG_TAG, "adRequest", "Failed to request Ad, " + e.toString()); //$NON-NLS-1$
			}
			res = false;
			
		}
		return res;
	}

	private int trackFastLaneRequest(FastLaneRequest fastLaneRequest) {
		int newAdId = NetUtils.generateId();

		if (Logger.isDebugEnabled()) {
			Map<String, String> keyValueMap = new WeakHashMap<String, String>();
			keyValueMap.put("adidentify", Long.toString(newAdId)); //$NON-NLS-1$
			keyValueMap.put("count", Integer.toString(adObjects.size())); //$NON-NLS-1$
			keyValueMap.put("desc", "Adding adds to list"); //$NON-NLS-1$
			keyValueMap.put("type", "manageads"); //$NON-NLS-1$
			Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 5); //$NON-NLS-1$
		}
	
		// add new Ad object to list for future processing such as display,
		// remove
		synchronized (adObjects) {
			this.adObjects.put(newAdId, fastLaneRequest);
		}

		return newAdId;
	}

	/**
	 * Handle the ad request from a given activity.
	 * 
	 * @return true if the ad request is processed successfully
	 */
	private boolean handleAdRequest(RFMAdHandler adHandler) {
		// Checks run in a fixed order: request present, handler not busy, custom request class,
		// server/pub/app ids, network, then send. Each denial reports onAdRequested(message,
		// false) and returns false, so the first failing check decides the message.
		boolean res = false;

		if (adHandler == null) {
			return res;
		}

		// make sure there is something to request for
		RFMAdRequest rfmAdRequest = adHandler.getAdRequest();
		RFMAdListener rfmAdListener = adHandler.getAdListener();

		if (rfmAdRequest == null) {
			if (rfmAdListener != null) {
				// With no request object, isAdNative cannot be asked, so the listener's own type
				// picks the cast.
				if (rfmAdListener instanceof RFMNativeAdListener) {
					((RFMNativeAdListener) rfmAdListener).onAdRequested(
							"Ad Request Denied: Request information is missing", false); //$NON-NLS-1$
				} else {
					((RFMAdViewListener) rfmAdListener).onAdRequested(
							"Ad Request Denied: Request information is missing", false); //$NON-NLS-1$
				}
			}
			return false;
		}
		// check if is ok to request for ads at this time
		if (adHandler.getAdStateRO().isAdInWaiting()
				|| adHandler.getAdStateRO().isAdInLandingView()
				|| adHandler.getAdStateRO().isAdResized()
				
		) {
			if (rfmAdListener != null) {
				if (rfmAdRequest.isAdNative()) {
					((RFMNativeAdListener) rfmAdListener)
							.onAdRequested(
									"Ad Request Denied: Ad View is busy", false); //$NON-NLS-1$
				} else {
					((RFMAdViewListener) rfmAdListener).onAdRequested(
							"Ad Request Denied: Ad View is busy, ", false); //$NON-NLS-1$
				}
			}
			return false;
		}

		
		// add custom rfm view handling here:
		try {
			Class<? extends RFMAdRequest> rfmCustomAdRequestClass = this.loadRequestClass("com.syrodex.sdk.extension.RFMCustomAdRequest");
			// The request is treated as custom when its class's canonical name equals the
			// extension class's name, ignoring case. Custom requests skip the server/id and
			// network checks below.
			if (rfmCustomAdRequestClass != null
					&& rfmAdRequest
							.getClass()
							.getCanonicalName()
							.equalsIgnoreCase(
									rfmCustomAdRequestClass
											.getCanonicalName())
					) {
				return this.handleCustomRequest(adHandler);
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled())
			Logger.debug(LOG_TAG, "adRequestStatus", "SDK does not support Custom Ad Request"); //$NON-NLS-1$ //$NON-NLS-2$		
		}
		
		// Only null values are rejected here; empty strings pass this check.
		if (rfmAdRequest.getRFMServerName() == null
				|| rfmAdRequest.getRFMPubId() == null
				|| rfmAdRequest.getRFMAppId() == null) {
			if (rfmAdListener != null) {
				rfmAdListener
						.onAdRequested("Ad Request Denied: Set ServerName, Pub Id and App Id for RFM Ads", false); //$NON-NLS-1$
			}
			return false;
		}

		// make sure there is network
		if (!DefaultHttpConnection.isNetworkAvailable(adHandler.getContext())) {
			if (Logger.isWarnEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("type", "network error"); //$NON-NLS-1$
				keyValueMap.put("desc",
						"network not available, device may be offline"); //$NON-NLS-1$
				Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 3); //$NON-NLS-1$
			}
			if (rfmAdListener != null) {

				rfmAdListener
						.onAdRequested(
								"Ad Request Denied:Network not available", false); //$NON-NLS-1$
			}

			return false;
		}
		try {
			// An exception while sending is reported to the listener as a denial, and res stays
			// false.
			res = this.sendAdRequest(adHandler);
		} catch (Exception e) {
			if (Logger.isErrorEnabled()) {
				e.printStackTrace();
			}
			if (rfmAdListener != null)
				rfmAdListener
						.onAdRequested(
								"Ad Request Denied: Failed to Request Ad", false); //$NON-NLS-1$
		}

		return res;
	}

	/**
	 * The handler is registered before anything else, so the response path can find its manager by
	 * the same id, which is the handler's hashCode widened to long.
	 */
	private boolean sendAdRequest(RFMAdHandler adHandler) {

		boolean res = true;

		// register the request with AdManager to control further processing
		long requestId = registerHandler(adHandler);

		// send a new request
		RFMAdRequest adRequest = adHandler.getAdRequest();

		String serverName = adRequest.getRFMServerName();
		List params = adRequest
				.createRFMRequestParamsList(adHandler.getContext());
		requestStartTime = System.currentTimeMillis();
		String useragent = adHandler.getUserAgent();
		String cachedResp = null;
		String url = serverName + "ad_request"; //$NON-NLS-1$
		
		// The cache is read only after this manager has sent a fast-lane request. The cached entry
		// is keyed by app id.
		if(this.fastLaneRequested) {
			cachedResp = CacheManager.getInstance(adHandler.getContext()).getCachedString(adHandler.getAdRequest().getRFMAppId());
			if(Logger.isDebugEnabled())
				Logger.debug(LOG_TAG, "fastlane", "Reading ad response from cache for app id "+adHandler.getAdRequest().getRFMAppId());
		}
		// A cached response is replayed once and then deleted. If a fast-lane call stored a
		// response for an app, the next request for that app uses it, and the request after that
		// goes to the network.
		if(cachedResp != null && !TextUtils.isEmpty(cachedResp)) {
			this.handleCachedResponse(adHandler, cachedResp);
			CacheManager.getInstance(adHandler.getContext()).deleteIfExists(adHandler.getAdRequest().getRFMAppId());
			
			if(Logger.isDebugEnabled())
				Logger.debug(LOG_TAG, "fastlane", "Got ad response from cache");
		} else {		
			AdRequestTask adRequestTask = null;
			// Requests with custom data go to the "native-sample" endpoint instead of
			// "ad_request".
			if (adRequest.hasRequestedCustomData()) {
				url = serverName + "native-sample"; //$NON-NLS-1$
			}
			adRequestTask = new AdRequestTask(new AdResponseHandler() {
				@Override
				public void processAdResponse(final String response,
						final List<AdResponse> adResponses,
						final Map<String, String> mediaResponseProperties,
						final long requestId, final String error) {
					onAdResponse(response, adResponses, mediaResponseProperties,
							requestId, error);
	
				}
	
			}, useragent, new WeakReference<Context>(adHandler.getContext()), requestId, true);
			boolean reqSent = true;
			try {
				AsyncTaskExecutor.execute(adRequestTask, url, params);
				// Stored under the handler's hashCode, which is the requestId given to the task,
				// so cancelRequestTask(requestId) in handleAdResponse finds it.
				addRequestTask(adRequestTask, adHandler.hashCode());
				reqSent = true;
			} catch (Exception e) {
				if (Logger.isWarnEnabled()) {
					Logger.warn(LOG_TAG, "adRequest", "Failed to request Ad, " + e.toString()); //$NON-NLS-1$
				}
				reqSent = false;
			}
			// When execute throws, false is returned without a listener callback or state change,
			// and the manager registered above stays in adObjects.
			res = reqSent;
			// add handler to a list of handlers for further processing
			if (res) {
				// set states to ad view handler
				adHandler.setInitState(LOG_TAG);
				// The handler is first put in the init state and then marked as a banner or
				// interstitial request, depending on the request type.
				if (!adRequest.isAdInterstitial()) {
					adHandler.setAdViewState(AdViewState.BANNER_REQ, LOG_TAG);
				} else {
					adHandler.setAdViewState(AdViewState.INTERSTITIAL_REQ, LOG_TAG);
				}
				// notify app
				if (adHandler.getAdListener() != null) {
					//this is to startCollectingIssueData
					if(adHandler.isAdIssueReportEnabled()) {
						// Report data is collected only when a listener is set, because this call
						// sits inside the listener check.
						adHandler.collectReportData(REPORT_TYPE.RFM_SDK_REQ, adRequest.getRequestInfo());
					}
					if (Logger.isWarnEnabled()) {
						Logger.warn(LOG_TAG, "adRequestStatus", "Requesting ad from RFM ..."); //$NON-NLS-1$
					}
					
					if (adHandler.getAdRequest().isAdNative()) {
						((RFMNativeAdListener) adHandler.getAdListener())
								.onAdRequested(adRequest.getRequestInfo(), true) ;
					} else { 
						((RFMAdViewListener) adHandler.getAdListener())
								.onAdRequested(adRequest.getRequestInfo(), true) ;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Replays a cached response through the normal response path. It always returns true, even if
	 * handling threw; the listener is told through RFMAdListener, so a native one is served too.
	 */
	private boolean handleCachedResponse(RFMAdHandler adHandler, String response) {
		boolean res = false;

		if (adHandler == null) {
			return res;
		}
		
		if(Logger.isDebugEnabled())
			Logger.debug(LOG_TAG, "adRequest", "Handle FastLane cached Ad Response");
		
			try {
				// register the request with AdManager to control further
				// processing
				long requestId = registerHandler(adHandler);
				RFMAdRequest adRequest = adHandler.getAdRequest();
				

				// set states to ad view handler
				adHandler.setInitState(LOG_TAG);
				
				if (adRequest.isAdInterstitial()) {
					adHandler.setAdViewState(AdViewState.INTERSTITIAL_REQ, LOG_TAG);
				} else {
					adHandler.setAdViewState(AdViewState.BANNER_REQ, LOG_TAG);
				}
				// notify app
				RFMAdListener listener = adHandler.getAdListener();
	
				if (listener != null) {
					// this should be within the lock region
					synchronized (this) {
						listener
								.onAdRequested(null, true);
					}
					// Unlike sendAdRequest, report data is also collected when auto-redirect
					// reporting is enabled, and only after the listener has been told.
					if(adHandler.isAdIssueReportEnabled() || adHandler.isAdIssueAutoRedirectReportEnabled()) {
						adHandler.collectReportData(REPORT_TYPE.RFM_SDK_REQ, adRequest.getRequestInfo());
					}
				}
				try {
					// adResponses is passed as null, so onAdResponse parses the cached text in the
					// background, just as it does for a network response. On failure it is called
					// again with no response and the exception's message as the error.
					this.onAdResponse(response, null, null, requestId, null);
				}catch ( Exception ex) {
					if(Logger.isDebugEnabled())
						ex.printStackTrace();
					this.onAdResponse(null, null, null, requestId, ex.getMessage());
				}
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				} 
			}
		
			res = true;
	
		return res;
	}
	
	
	/**
	 * Registers the handler, sets the request states and tells the listener, then lets the request
	 * object run itself. Its callback feeds onAdResponse with the same id, cast to int. The method
	 * returns true even if an exception is caught or the extension class fails to load on this
	 * second attempt.
	 */
	private boolean handleCustomRequest(RFMAdHandler adHandler) {
		boolean res = false;

		if (adHandler == null) {
			return res;
		}
		
		if(Logger.isDebugEnabled())
			Logger.debug(LOG_TAG, "adRequest", "Handle Custom Ad Request");
		
			try {

				// register the request with AdManager to control further
				// processing
				long requestId = registerHandler(adHandler);

				// send a new request
				RFMAdRequest adRequest = adHandler.getAdRequest();

				// set states to ad view handler
				adHandler.setInitState(LOG_TAG);
				if (adRequest.isAdInterstitial()) {
					adHandler.setAdViewState(AdViewState.INTERSTITIAL_REQ, LOG_TAG);
				} else {
					adHandler.setAdViewState(AdViewState.BANNER_REQ, LOG_TAG);
				}
				// notify app
				RFMAdListener listener = adHandler.getAdListener();

				if (listener != null) {
					// this should be within the lock region
					synchronized (this) {
						listener
								.onAdRequested(null, true);
					}
				}
				

				// use reflection here to facilitate non-core SDK extension
				Class<? extends RFMAdRequest> rfmCustomAdRequestClass = this.loadRequestClass("com.syrodex.sdk.extension.RFMCustomAdRequest");
				if (rfmCustomAdRequestClass != null)
					adRequest.performRequest(
							new AdResponseHandler() {
								@Override
								public void processAdResponse(
										final String response,
										final List<AdResponse> adResponses,
										final Map<String, String> mediaResponseProperties,
										final long requestId,
										final String error) {
									onAdResponse(response, adResponses,
											mediaResponseProperties, requestId,
											error);
								}

							},
							(int) requestId);
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				} 
			}
		
			res = true;
		
		return res;
	}

	/**
	 * Only an entry that is an AdUIManager can display; a missing entry or a fast-lane holder
	 * gives false.
	 */
	private boolean displayAd(RFMAdHandler adHandler) {
		boolean res = false;

		if (adHandler != null) {
			Object adObject = findAdObject(adHandler.hashCode());
			AdUIManager adUIManager = null;

			if (adObject instanceof AdUIManager) {
				adUIManager = (AdUIManager) adObject;
			}

			if (adUIManager != null) {
				res = adUIManager.displayAd();
			}
		}

		return res;
	}

	/**
	 * Views are reset only for an AdUIManager entry, but removeHandler always runs. A response
	 * that arrives afterwards finds no entry, and handleAdResponse only logs it.
	 */
	private void resetAd(RFMAdHandler adHandler) {
		if (adHandler != null) {
			Object adObject = findAdObject(adHandler.hashCode());
			AdUIManager adUIManager = null;

			if (adObject instanceof AdUIManager) {
				adUIManager = (AdUIManager) adObject;
			}

			if (adUIManager != null) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(LOG_TAG, "cleanUp", "reset ad view"); //$NON-NLS-1$
				}
				adUIManager.resetAdViews();
			}
			
			// silently close ad handler and ui manager
			this.removeHandler(adHandler);
		}
	}

	/**
	 * Returns true only when params holds an "AdPosition" entry and an AdUIManager is registered
	 * for the handler. A value that is not a Rect fails the cast and returns false.
	 */
	private boolean updateAdPosition(RFMAdHandler adHandler,
			HashMap<String, Object> params) {
		boolean res = false;

		if (adHandler == null) {
			return res;
		}

		if (params != null && params.containsKey("AdPosition")) { //$NON-NLS-1$
			Rect newRect = null;

			try {
				newRect = (Rect) params.get("AdPosition"); //$NON-NLS-1$
			} catch (Exception e) {
				if (Logger.isErrorEnabled()) {
					Logger.error(LOG_TAG, "error", "Failed to handle ad position change request, "
							+ e.toString()); //$NON-NLS-1$
				}
				return false;
			}
			Object adObject = findAdObject(adHandler.hashCode());
			AdUIManager adUIManager = null;

			if (adObject instanceof AdUIManager) {
				adUIManager = (AdUIManager) adObject;
			}
			if (Logger.isDebugEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("type", "position change"); //$NON-NLS-1$
				keyValueMap.put("desc", "current::newRect.top:" + newRect.top + " newRect.left:" + newRect.left); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Logger.log(LOG_TAG, "adEvent", keyValueMap, 5); //$NON-NLS-1$
			
			}
			if (adUIManager != null) {
				adUIManager.activityAdPositionChanged(newRect);
				res = true;
			}
		}
		return res;
	}

	/**
	 * Keys are ints, so the long id is cast back. Every id produced in this class starts as an
	 * int, so the cast keeps its value: a hashCode of -5 becomes -5L and returns to -5.
	 */
	private Object findAdObject(long adId) {
		Object newAd = null;
		try {
			synchronized (adObjects) {
				if (Logger.isDebugEnabled()) {
					Map<String, String> keyValueMap = new WeakHashMap<String, String>();
					keyValueMap.put("adidentify", Long.toString(adId)); //$NON-NLS-1$
					keyValueMap.put("count", Integer.toString(adObjects.size())); //$NON-NLS-1$
					keyValueMap.put("type", "manageads"); //$NON-NLS-1$
					Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 5); //$NON-NLS-1$
				}
		
				newAd = adObjects.get((int) adId);
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled())
				ex.printStackTrace();
		}
		return newAd;
	}

	/**
	 * Returns -1 for a null handler; otherwise the handler's hashCode is both the registry key and
	 * the request id. Registering the same handler again replaces its previous entry, because
	 * SparseArray.put overwrites.
	 */
	private int registerHandler(RFMAdHandler adHandler) {

		if (adHandler == null) {
			return -1;
		}

		int newAdId = adHandler.hashCode();

		RFMMediationManager mediationMgr;

		// add new Ad object to list for future processing such as display,
		// remove
		if (adHandler.getAdRequest().isAdNative()) {
			// A native request gets an RFMNativeManager; any other request gets an
			// RFMMediationManager, with the view listener when one is set and null otherwise.
			RFMNativeManager nativeManager = new RFMNativeManager(adHandler,
					(RFMNativeAdListener) adHandler.getAdListener());

			synchronized (adObjects) {
				adObjects.put(newAdId, nativeManager);
			}

		} else if (adHandler.getAdListener() != null) {

			mediationMgr = new RFMMediationManager(adHandler,
					(RFMAdViewListener) adHandler.getAdListener(), adHandler
							.getAdRequest().getRFMServerName());
			mediationMgr.setRFMInterstitialAdOnCompleteListener(adHandler.getRFMInterstitialAdOnCompleteListener());

			synchronized (adObjects) {
				adObjects.put(newAdId, mediationMgr);
			}
		} else {

			mediationMgr = new RFMMediationManager(adHandler,
					null, adHandler
							.getAdRequest().getRFMServerName());
			mediationMgr.setRFMInterstitialAdOnCompleteListener(adHandler.getRFMInterstitialAdOnCompleteListener());

			synchronized (adObjects) {
				adObjects.put(newAdId, mediationMgr);
			}

		}

		if (Logger.isDebugEnabled()) {
			Map<String, String> keyValueMap = new WeakHashMap<String, String>();
			keyValueMap.put("adidentify", Long.toString(newAdId)); //$NON-NLS-1$
			keyValueMap.put("count", Integer.toString(adObjects.size())); //$NON-NLS-1$
			keyValueMap.put("desc", "Adding adds to list"); //$NON-NLS-1$
			keyValueMap.put("type", "manageads"); //$NON-NLS-1$
			Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 5); //$NON-NLS-1$
		}
		return newAdId;
	}

	/**
	 * Used for fast-lane entries, which have no handler to reset. Returns false only if removal
	 * threw.
	 */
	private boolean removeAd(int id) {
		boolean bRet = true;
		try {
			synchronized (adObjects) {
				adObjects.remove(id);
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled()) {
				ex.printStackTrace();
			}
			bRet = false;
			if (Logger.isInfoEnabled()) {
				Logger.info(LOG_TAG, "cleanUp", "Failed to clean up Ads in SDK "
						+ ex.toString()); //$NON-NLS-1$
			}
		}
		return bRet;
	}

	/**
	 * The handler returns to the init state unless it is already there. A failure in that step is
	 * logged and does not stop the entry from being removed. Returns true once the removal has
	 * run.
	 */
	private boolean removeHandler(RFMAdHandler adHandler) {
		boolean bRet = false;

		if (adHandler == null) {
			return bRet;
		}
		int code = adHandler.hashCode();

		try {
			if (!adHandler.getAdStateRO().isAdInInit())
				adHandler.setInitState(LOG_TAG);
		} catch (Exception ex) {
			if (Logger.isDebugEnabled()) {
				ex.printStackTrace();
			}
			if (Logger.isInfoEnabled()) {
				Logger.info(LOG_TAG, "cleanUp", "Failed to clean up Ad view "
						+ ex.toString()); //$NON-NLS-1$
			}
		}
		try {
			synchronized (adObjects) {
				adObjects.remove(code);
				bRet = true;
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled()) {
				ex.printStackTrace();
			}
			bRet = false;
			if (Logger.isInfoEnabled()) {
				Logger.info(LOG_TAG, "cleanUp", "Failed to clean up Ads in SDK "
						+ ex.toString()); //$NON-NLS-1$
			}
		}

		return bRet;
	}

	/**
	 * The long id is cast to int to match adObjects keys. A second task under the same key
	 * replaces the first without cancelling it.
	 */
	private void addRequestTask(CancelableTask task, long requestId) {
		try {
			synchronized (requestTasks) {
				this.requestTasks.put((int) requestId, task);
			}
		} catch (Exception ex) {
			if (Logger.isErrorEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("error", ex.toString());
				keyValueMap.put("desc", "Failed to manage Ad request tasks");
				keyValueMap.put("type", "adrequesttask");
				Logger.log(LOG_TAG, "error", keyValueMap, 1); //$NON-NLS-1$
			}
		}
	}

	
	/**
	 * The entry is removed before cancelTask, so it is gone even if cancelling throws; the
	 * exception is logged.
	 */
	private void cancelRequestTask(long requestId) {
		try {
			synchronized (requestTasks) {
				CancelableTask task = this.requestTasks.get((int) requestId);
				if(task != null) {
					this.requestTasks.remove((int) requestId);
					task.cancelTask();
				}
			}
		} catch (Exception ex) {
			if (Logger.isErrorEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("error", ex.toString());
				keyValueMap.put("desc", "Failed to close Ad request tasks");
				keyValueMap.put("type", "adrequesttask");
				Logger.log(LOG_TAG, "error", keyValueMap, 1); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Cancels every task by index and then empties the map. If one cancelTask throws, the loop
	 * stops there and clear() is not reached.
	 */
	private void cancelAllRequestTasks() {
		try {
			if (this.requestTasks.size() > 0) {
				CancelableTask task;
				int key;
				for (int i = 0; i < this.requestTasks.size(); i++) {
					key = this.requestTasks.keyAt(i);
					task = this.requestTasks.get(key);
					task.cancelTask();
				}
				this.requestTasks.clear();
			}
		} catch (Exception ex) {
			if (Logger.isErrorEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("error", ex.toString());
				keyValueMap.put("desc", "Failed to clean up all Ad request tasks");
				keyValueMap.put("type", "adrequesttask");
				Logger.log(LOG_TAG, "error", keyValueMap, 1); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Any cached entry for the app id is deleted first, so a failed fast-lane call leaves no
	 * earlier response behind. Only the first parsed response is examined. The raw text is cached
	 * only when that response's status is "ok" and it has a creative API. The holder and its task
	 * are dropped at the end whatever the outcome.
	 */
	private void processFastLaneResponse(final Object fastlane,
			final String response, final long requestId, final String error, List<AdResponse> adResponses) {
		
		if(Logger.isDebugEnabled()) {
			Logger.debug(LOG_TAG, "fastlane", "process fastlane response");
		}
		FastLaneRequest fastLaneRequest = (FastLaneRequest) fastlane;
	
		CacheManager.getInstance(fastLaneRequest.context).deleteIfExists(fastLaneRequest.appId);
		RFMFastLaneAdListener listener = fastLaneRequest.listener;
		
		if(adResponses != null) {
			if(adResponses.size() > 0) {
				AdResponse adResponse = adResponses.get(0);
				// Calling equals on the literal "ok" gives false rather than a
				// NullPointerException when the status is null.
				if("ok".equals(adResponse.getStatus()) && adResponse.getCreativeApi() != null ) { //$NON-NLS-1$
					CacheManager.getInstance(fastLaneRequest.context).cacheString(fastLaneRequest.appId, response);
					if(Logger.isDebugEnabled()) {
						Logger.debug(LOG_TAG, "fastlane", "saved ad response to cache for app id "+fastLaneRequest.appId);
					}
					if(listener != null) {
						Map<String, String> properties = this.buildFastLaneMap(adResponse);
						listener.onAdReceived(properties);
					}
				} else {
					this.notifyFastLaneFailed(listener, "ad response with failure status");
				}
			} else {
				// For example, an empty parsed list reports "no ads in ad response", while a null
				// list reports "ad response is null or empty".
				this.notifyFastLaneFailed(listener, "no ads in ad response");
			}
		} else {
			this.notifyFastLaneFailed(listener, "ad response is null or empty");
		}
		

		this.removeAd((int) requestId);
		this.cancelRequestTask(requestId);
	}
	
	/**
	 * A null listener is ignored.
	 */
	private void notifyFastLaneFailed(RFMFastLaneAdListener listener, String msg) {
		if(listener != null) {
			listener.onAdFailed(msg);
		}
	}
	/**
	 * Every response path ends here: network tasks, custom requests and cache replays. Latency is
	 * measured against the shared requestStartTime. When adResponses is null, the raw text is
	 * parsed on a background task first. Otherwise handleAdResponse runs directly.
	 */
	void onAdResponse(final String response, final List<AdResponse> adResponses, final Map<String, String> mediaResponseProperties, final long requestId,
			final String error) {
		// measure network latency
		long respTime = System.currentTimeMillis();
		long nwLatency = respTime - requestStartTime;
		if (Logger.isDebugEnabled()) {
			Map<String, String> keyValueMap = new WeakHashMap<String, String>();
			keyValueMap.put("adrequest", "RFM response received"); //$NON-NLS-1$
			keyValueMap.put("responsetime", Long.toString(respTime)); //$NON-NLS-1$
			keyValueMap.put("nwlatency", Long.toString(nwLatency)); //$NON-NLS-1$
			Logger.log(LOG_TAG, "error", keyValueMap, 5); //$NON-NLS-1$
		} else if (Logger.isWarnEnabled()){
			if (Logger.isWarnEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("desc", "RFM response received"); //$NON-NLS-1$
				Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 4);
			}
		}
		
		// this is to capture RFM SERVER latency and push it later to collect report data
		try {
			// Server latency is reported only for AdUIManager entries whose handler has issue
			// reporting enabled; fast-lane holders are skipped.
			Object adObject = findAdObject(requestId);
			if(adObject != null && adObject instanceof AdUIManager) {
				AdUIManager adUIManager = (AdUIManager)adObject;
				if(adUIManager.getAdHandler() != null && (adUIManager.getAdHandler().isAdIssueReportEnabled() || adUIManager.getAdHandler().isAdIssueAutoRedirectReportEnabled())) {
					adUIManager.getAdHandler().collectReportData(REPORT_TYPE.RFM_SERVER_LATENCY, Long.toString(nwLatency));
				}
			}
		} catch(Exception ex) { 
			if (Logger.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}
		if (adResponses == null) {
			AdParseAsyncTask adParseTask = new AdParseAsyncTask(requestId,
					new AdParseTaskHandler() {

						@Override
						public void onParseComplete(final long requestId,
								final String response,
								final List<AdResponse> adResponses,
								final String error) {
							handleAdResponse(response, requestId, error,
									adResponses);
						}

					});

			try {
				
				AsyncTaskExecutor.execute(adParseTask, response);
				// The parse task is stored under the response text's hashCode, and
				// handleAdResponse cancels that same key after handling.
				addRequestTask(adParseTask, response.hashCode());
			} catch (Exception e) {
				if (Logger.isWarnEnabled()) {
					Logger.warn(LOG_TAG, "adRequest",
							"Failed to parse Ad response, " + e.toString()); //$NON-NLS-1$
				}
			}
		} else {
			handleAdResponse(response, requestId, error,
					adResponses);
		}
	}

	/**
	 * A FastLaneRequest entry goes to processFastLaneResponse; any other entry is treated as an
	 * AdUIManager. When the entry is missing, the response is only logged and no task is
	 * cancelled.
	 */
	private void handleAdResponse(final String response, final long requestId,
			final String error, List<AdResponse> adResponses) {
		
		Object adObject = findAdObject(requestId);
		if(adObject != null && adObject instanceof FastLaneRequest) {
			this.processFastLaneResponse(adObject, response, requestId, error, adResponses);
		} else {
		AdUIManager adUIManager = (AdUIManager) adObject;

		if (adUIManager == null) {
			if (Logger.isInfoEnabled()) {
				Map<String, String> keyValueMap = new WeakHashMap<String, String>();
				keyValueMap.put("desc", "Failed to handle ad response, UIManager is missing"); //$NON-NLS-1$
				Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 4); //$NON-NLS-1$
			
			}
		} else {
			// A non-empty error counts as a failure even when response text is present. A native
			// listener gets the app id and the error; a view listener gets the handler's view.
			if (error != null && error.length() > 0) {
				if (Logger.isErrorEnabled()) {
					Map<String, String> keyValueMap = new WeakHashMap<String, String>();
					keyValueMap.put("error", error); //$NON-NLS-1$
					keyValueMap
							.put("desc", "Failed to handle ad response"); //$NON-NLS-1$
					keyValueMap.put("type", "adresponse"); //$NON-NLS-1$
					Logger.log(LOG_TAG, "error", keyValueMap, 1); //$NON-NLS-1$
			
				}
				if (adUIManager.getAdHandler() != null
						&& adUIManager.getAdHandler().getAdListener() != null) {
					if (adUIManager.getAdHandler().getAdRequest().isAdNative()) {
						((RFMNativeAdListener) adUIManager.getAdHandler()
								.getAdListener()).onAdFailed(adUIManager
								.getAdHandler().getAdRequest().getRFMAppId(),
								error);
					} else {
						((RFMAdViewListener) adUIManager.getAdHandler()
								.getAdListener()).onAdFailed(adUIManager
								.getAdHandler().getView());
					}
				}
				// The handler is removed after a failure, so the next request for it registers
				// again.
				removeHandler(adUIManager.getAdHandler());
			} else {

				if (Logger.isDebugEnabled() && response != null) {
					Map<String, String> keyValueMap = new WeakHashMap<String, String>();
					keyValueMap.put("response", response); //$NON-NLS-1$
					keyValueMap.put("type", "adresponse"); //$NON-NLS-1$
					Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 5);
				}

				try {
					if(adUIManager.getAdHandler()!=null && adUIManager.getAdHandler().isAdIssueReportEnabled()) {
						adUIManager.getAdHandler().collectReportData(REPORT_TYPE.REVV_RESP, response);
					}
					// new Handler() binds to the Looper of the thread running this method, so
					// ResponseDispatcher runs on that thread at least 25 ms later.
					Handler handler = new Handler();
					handler.postDelayed(new ResponseDispatcher(response, adUIManager, adResponses), 25);

				} catch (Exception e) {
					if (Logger.isInfoEnabled()) {
						Map<String, String> keyValueMap = new WeakHashMap<String, String>();
						keyValueMap.put("error", e.toString());
						keyValueMap.put("desc", "failed to handle rfm server response"); //$NON-NLS-1$
						keyValueMap.put("type", "adresponse"); //$NON-NLS-1$
						Logger.log(LOG_TAG, "error", keyValueMap, 4); //$NON-NLS-1$
				
					}

					if (Logger.isDebugEnabled()) {
						// If dispatching fails, the listener is told and the handler removed, the
						// same as for a server error.
						e.printStackTrace();
					}

					if (adUIManager.getAdHandler() != null
							&& adUIManager.getAdHandler().getAdListener() != null) {
						if (adUIManager.getAdHandler().getAdRequest()
								.isAdNative()) {
							((RFMNativeAdListener) adUIManager.getAdHandler()
									.getAdListener()).onAdFailed(adUIManager
									.getAdHandler().getAdRequest()
									.getRFMAppId(),
									"Failed to handle ad response");
						} else {
							((RFMAdViewListener) adUIManager.getAdHandler()
									.getAdListener()).onAdFailed(adUIManager
									.getAdHandler().getView());
						}
					}
					// destroy AdUIManager and AdHandler
					removeHandler(adUIManager.getAdHandler());
				}
			}

			try {
				// Both keys are cancelled here, the request task (requestId) and the parse task
				// (response.hashCode()), even on the success path before the dispatcher has run.
				this.cancelRequestTask(requestId);
				if(response != null)
					this.cancelRequestTask(response.hashCode());
			} catch (Exception ex) {
				if (Logger.isDebugEnabled()) {
					ex.printStackTrace();
				}
			}
		}
		}
	}

	/**
	 * Holds the raw text, the UI manager and the parsed list until the delayed run. A null or
	 * empty response, or a missing manager, counts as "no ads found" and leads to the failure
	 * callback and removal of the handler.
	 */
	private class ResponseDispatcher implements Runnable {
		String response = null;
		AdUIManager uiManager = null;
		List<AdResponse> adResponses = null;

		ResponseDispatcher(String response, AdUIManager uiManager, List<AdResponse> adResponses) {
			this.response = response;
			this.uiManager = uiManager;
			this.adResponses = adResponses;
		}

		@Override
		public void run() {
			boolean res = true;
			
			if (response != null && response.length() > 0) {
				if (uiManager != null) {
					
					// The manager receives both the raw text and the parsed list, which is null
					// when nothing was parsed.
					uiManager.processResponse(response, adResponses);
				} else {
					
					res = false;
				}
			} else {

				res = false;
			}

			if (!res) {
				if (Logger.isInfoEnabled()) {
					Map<String, String> keyValueMap = new WeakHashMap<String, String>();
					keyValueMap.put("desc",
							"no ads found for the given criteria"); //$NON-NLS-1$
					keyValueMap.put("type", "adresponse"); //$NON-NLS-1$
					Logger.log(LOG_TAG, "adRequestStatus", keyValueMap, 4); //$NON-NLS-1$
				
				}
				if(uiManager != null) {
					// As in handleAdResponse, a handler registered without a listener is only removed.
					if (uiManager.getAdHandler().getAdListener() != null) {
						if (uiManager.getAdHandler().getAdRequest().isAdNative()) {

							((RFMNativeAdListener) uiManager.getAdHandler().getAdListener())
									.onAdFailed(uiManager.getAdHandler().getAdRequest()
											.getRFMAppId(),
											"no ads found for the given criteria"); //$NON-NLS-1$
						} else {
							((RFMAdViewListener) uiManager.getAdHandler().getAdListener())
									.onAdFailed(uiManager.getAdHandler().getView());
						}
					}
					removeHandler(uiManager.getAdHandler());
				}
			}
		}

	};

	/**
	 * Builds at most one entry: a key of "k" with value "v" gives {k=v}. A null or empty key gives
	 * an empty map, and the value may be null.
	 */
	private Map<String, String>  buildFastLaneMap(AdResponse response) {
		String key, value;
		key = value = null;
		Map<String, String> properties = new HashMap<String, String>();
		try {
		
				if(response.getFastLaneKey()!=null && !TextUtils.isEmpty(response.getFastLaneKey())) {
							key = response.getFastLaneKey();
							value = response.getFastLaneValue();
						}
				if(key != null)
						    properties.put(key, value);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	
		return properties;
	}
	
	/**
	 * Every entry is cast to AdUIManager before its views are reset. Any exception while resetting
	 * is logged, and adObjects.clear() is then skipped.
	 */
	private void clearAllAds() {
		if (Logger.isInfoEnabled()) {
			Logger.info(LOG_TAG, "cleanUp", "Clearing all Ads from SDK"); //$NON-NLS-1$ //$NON-NLS-2$
	
		}
		
		try {
			int code = -1;
			if (adObjects.size() > 0) {
				for (int i = 0; i < adObjects.size(); i++) {
					code = adObjects.keyAt(i);
					((AdUIManager)adObjects.get(code)).resetAdViews();
				}
				adObjects.clear();
			}
		} catch (Exception ex) {
			if (Logger.isErrorEnabled()) {
				Logger.error(LOG_TAG, "cleanUp", "Failed to clean up ads " + ex.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
			}
		}
		
		// cancel all request tasks:
		this.cancelAllRequestTasks();
		// Dropping the singleton means the next getInstance creates a manager with empty maps and
		// fastLaneRequested false.
		instance = null;
	}

	/**
	 * Clears whichever object is currently the singleton. A second call after that does nothing
	 * until getInstance has built a new one.
	 */
	protected synchronized void cleanUp() {
		// clean up all ads from Ad Manager
		if (instance != null) {
			instance.clearAllAds();
		}
		
	}

	/**
	 * Returns null when the hashcode has no AdUIManager entry, or when reading its state throws.
	 */
	AdStateRO getAdState(int hashcode) {
		Object adObj = this.findAdObject(hashcode); 
		AdStateRO adState = null;
		
		try {
			if(adObj instanceof AdUIManager) {
				adState = ((AdUIManager)adObj).getAdHandler().getAdStateRO();
			}
		} catch(Exception ex) {
			if(Logger.isErrorEnabled()) {
				Logger.error(LOG_TAG, "cleanUp", "Failed to set ad state "+ex.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		return adState;
	}
	
	
	/**
	 * Returns null when there is no entry or the entry is not an AdUIManager.
	 */
	RFMAdForensicsTouchGesture getForensicsTouchGesture(int hashcode) {
		Object adObj = this.findAdObject(hashcode); 
		RFMAdForensicsTouchGesture gesture = null;
		
		if(adObj == null) {
			return gesture;
		}
		
		if(adObj instanceof AdUIManager) {
			gesture = ((AdUIManager)adObj).getAdHandler().getRFMAdForensicsTouchGesture();
		}
		
		return gesture;
	}

	/**
	 * Kept in adObjects under the generated id from request until response. appId is the cache key
	 * for the stored response, and the listener receives the result.
	 */
	private class FastLaneRequest {
		Context context = null;
		String appId = null;
		RFMFastLaneAdListener listener = null;
	}
	
}
