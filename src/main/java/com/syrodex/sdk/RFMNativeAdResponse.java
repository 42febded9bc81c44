package com.syrodex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.ImageCacheListener;
import com.syrodex.cache.Logger;
import com.syrodex.cache.VideoCacheListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to interface with native ad response from RFM platform, responsible for parsing the rfm standard native ad response JSON
 * provides all the relevant variables from RFM native ad response such as link, impression tracker, assets and relevant data sets.
 * It also provides registerView and unregisterView APIs that register and unregister the UI view passed by publisher with the native response
 * parsed by the SDK.
 */
public class RFMNativeAdResponse {

	private String responseJson;

	private int layout;
	private String adChoicesOptURL;
	private RFMNativeAssets.Image adChoiceIconImage;

	private RFMNativeAssets.Link link;

	private Set<String> impressionTrackers;
	private RFMNativeAssets nativeAssets;

	private RFMNativeAdEventsListener eventsListener;
	private VisibilityTracker visibilityTracker;
	private ArrayList<ImpressionHandler> impressionHandlers;
	private View view;

	private View.OnClickListener clickListener;
	private boolean destroyed = false;

	private RFMNativeAdResponse() {

	}

	public String getResponseAsJSONString() {
		return responseJson;
	}

	public int getLayout() {
		return layout;
	}

	public String getAdChoicesOptURL() {
		return adChoicesOptURL;
	}

	/**
	 * Get AdChoice icon image to display in the native view
	 */
	public RFMNativeAssets.Image getAdChoiceIconImage() {
		return adChoiceIconImage;
	}

	public Set<String> getImpressionTrackers() {
		return impressionTrackers;
	}

	public RFMNativeAssets getNativeAssets() {
		return nativeAssets;
	}

	private void setLink(RFMNativeAssets.Link link) {
		this.link = link;
	}

	public RFMNativeAssets.Link getLink() {
		return link;
	}

	private void setImpressionTrackers(Set<String> impressionTrackers) {
		this.impressionTrackers = impressionTrackers;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	void setAdChoicesOptURL(String adChoicesOptURL) {
		this.adChoicesOptURL = adChoicesOptURL;
	}

	void setAdChoiceIconImage(RFMNativeAssets.Image adChoiceIconImage) {
		this.adChoiceIconImage = adChoiceIconImage;
	}

	private void setNativeAssets(RFMNativeAssets nativeAssets) {
		this.nativeAssets = nativeAssets;
	}

	/**
	 * Fetch RFMNativeAdResponse from RFM ad response JSON, parse all the assets to RFMNativeAssets, link, impression tracker and metadata from
	 * ad response JSON String
	 * @param response - RFM ad response JSON String
	 * @return - RFMNativeAdResponse object on success and null on fail
	 */
	public static RFMNativeAdResponse fromJSON(String response) {

		RFMNativeAdResponse nativeAdResponse = null;

		if (response != null) {
			RFMNativeAdResponse parsedResponse = new RFMNativeAdResponse();
			// set response JSON string
			parsedResponse.responseJson = response;

			try {

				JSONObject root = new JSONObject(response);

				// A response without a "native" object throws here and fromJSON returns null;
				// "link", "imptrackers" and "assets" are all optional and stay null when absent.
				JSONObject nativeJSONObject = root.getJSONObject("native");

				// parse default link for all the assets
				if (nativeJSONObject.has("link")) {
					parsedResponse.setLink(RFMNativeAssets.Link.parseLink(nativeJSONObject.getJSONObject("link")));
				}

				// parse impression trackers
				if (nativeJSONObject.has("imptrackers")) {
					JSONArray trackerArray = nativeJSONObject.getJSONArray("imptrackers");
					// A set, so a tracker URL repeated in the array is stored and fired once.
					Set<String> impTrackers = new HashSet<>();
					for (int i = 0; i < trackerArray.length(); i++) {
						impTrackers.add(trackerArray.getString(i));
					}
					parsedResponse.setImpressionTrackers(impTrackers);
				}

				// parse assets such as title, image, data, video
				if (nativeJSONObject.has("assets")) {
					parsedResponse.setNativeAssets(RFMNativeAssets.parseAssets(nativeJSONObject.getJSONArray("assets")));
				}

				nativeAdResponse = parsedResponse;
			} catch (Exception ex) {
				if (Logger.isDebugEnabled()) {
					ex.printStackTrace();
				}
			}
		}
		return nativeAdResponse;
	}

	/**
	 * Get ad title
	 */
	public RFMNativeAssets.Title getTitle() {
		return nativeAssets != null ? nativeAssets.getAdTitle() : null;
	}

	/**
	 * Get the data assets which may contain Sponsored, Rating, Description, Number of Likes, Downloads, Price, Sale price, phone, address etc
	 * @param asset - string data asset type
	 */
	public RFMNativeAssets.AssetData<String> getDataAsset(@RFMNativeAssets.DATA_ASSET int asset) {
		return nativeAssets != null ? nativeAssets.getDataAsset(asset) : null;
	}

	/**
	 * Get the image assets, which may contain icon, logo, picture image from RFM platform based on @IMAGE_ASSET
	 * @param asset - image asset type, RFMNativeAssets.IMAGE_ICON or RFMNativeAssets.IMAGE_LOGO or RFMNativeAssets.IMAGE_MAIN
	 */
	public RFMNativeAssets.Image getImage(@RFMNativeAssets.IMAGE_ASSET final int asset) {
		return nativeAssets != null ? nativeAssets.getImage(asset) : null;
	}

	/**
	 * Register publisher's native view in SDK, this helps SDK to trigger the ad click callback onAdWasClicked on click of this view by the user
	 * and sets up the impression handlers for all impression trackers.
	 *
	 * @param view		  - View to be registered in the SDK
	 * @param listener - RFMNativeAdEventsListener implementation to intercept relevant event callback or null
	 */
	public boolean registerView(View view, RFMNativeAdEventsListener listener) {
		boolean viewRegistered = false;

		// Registering the same view again is a no-op and returns false; a different view replaces
		// the current one without unregistering it, so the old view keeps its click listener.
		if (view != null && (this.view != view)) {
			eventsListener = listener;
			// One visibility tracker is shared by every impression handler made below, one handler
			// per impression tracker URL.
			visibilityTracker = VisibilityTracker.create(view, 1);

			// A response whose "native" object had no "imptrackers" has none to handle.
			impressionHandlers = new ArrayList<>();
			if (impressionTrackers != null) {
				for (String track : impressionTrackers) {
					ImpressionHandler handler = ImpressionHandler.create(track, visibilityTracker);
					impressionHandlers.add(handler);
				}
			}

			this.view = view;
			createClickListener();
			this.view.setOnClickListener(clickListener);

			// Cancels any pending cleanup posted to the main looper, so a re-registered response
			// is not cleared after a new view is attached.
			new Handler(Looper.getMainLooper()).removeCallbacks(cleanupRunnable);

			viewRegistered = true;
		}

		return viewRegistered;
	}

	private void createClickListener() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// fire click trackers to let RFM platform track user clicks
				Set<String> clicktrackers;
				// Click trackers come only from the response-level link; per-asset links are not
				// fired here, and with no link even the listener callback is skipped.
				if(link == null) {
					if(Logger.isLoggingEnabled()) {
						Logger.logDebug("RFMNativeAdResponse", "native", "Failed to set click trackers, information unavailable");
					}
					return;
				}
				clicktrackers = link.getClickTrackers();
				if (clicktrackers != null) {
					for (String clicktracker : clicktrackers) {
						RFMNativeAdResponse.this.fireClickTracker(clicktracker);
					}
				}

				if (eventsListener != null) {
					eventsListener.onAdWasClicked();
				}

			}
		};
	}

	private void fireClickTracker(String url) {
		FetchUrlTask fetchUrlTask = new FetchUrlTask(url);
		try {
			// Trackers are fetched on the shared executor so the click handler on the UI thread
			// does not block; a rejected submit is logged and the click still reaches the
			// listener.
			ExecutorHolder.getInstance().getExecutor().submit(fetchUrlTask);

			Logger.logDebug("RFMNativeAdResponse", "loadurl", "Fired Click Tracker");
		} catch (Exception e) {
			Logger.logError("RFMNativeAdResponse", "adTracking", "Failed to fire tracking URLs" + e.getMessage() + e.getCause());
		}
	}

	/**
	 * Get video available with ad response from RFM, null is returned if no video is available
	 */
	public RFMNativeAssets.Video getVideo() {
		return nativeAssets != null ? nativeAssets.getVideo() : null;
	}

	/**
	 * Evaluate if this is video based ad response or not
	 *
	 * @return true if video is available in response and false if video is not available
	 */
	public boolean hasVideo() {
		return !(nativeAssets == null || nativeAssets.getVideo() == null);
	}

	/**
	 * Unregister the native view from SDK to remove the click listener set by the SDK and stop the visibility tracker
	 */
	public void unregisterView() {

		if (view != null) {
			view.setOnClickListener(null);
		}

		if (visibilityTracker != null) {
			visibilityTracker.stop();
			visibilityTracker = null;
		}

		view = null;

	}

	/**
	 * Destroys the native assets, stops the visibility tracker and clears the event handlers
	 */
	public void destroy(){

		try {
			// nativeAssets is null when the response had no assets; the resulting exception is
			// caught and logged so the tracker and listeners below are still released.
			nativeAssets.destroy();
		}catch (Exception e){
			if (Logger.isLoggingEnabled()) {
				Logger.logDebug("RFMNativeAdResponse", "native", "Failed while cleaning video view " +  e.getMessage());
			}
		}

		// Unlike unregisterView, the tracker reference is kept after stopping and the view keeps
		// its click listener.
		if (visibilityTracker !=null) {
			visibilityTracker.stop();
		}

		if(clickListener != null){
			clickListener = null;
		}

		if(eventsListener != null) {
			eventsListener = null;
		}

	}

	/**
	 * Cleans registered listeners and values held by the impression handling
	 */
	private Runnable cleanupRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears every reference this response holds so a discarded ad does not keep the view,
			// listener or trackers alive.
			destroyed = true;
			view = null;
			eventsListener = null;
			if (visibilityTracker != null) {
				visibilityTracker.stop();
				visibilityTracker = null;
			}
			clickListener = null;
			impressionTrackers = null;
			impressionHandlers = null;
			if(adChoiceIconImage != null) {
				adChoiceIconImage = null;
			}
		}
	};

	/**
	 * Precache the video asset; once cached, the local location is stored as the cached URL of the RFMNativeAssets.Video object.
	 *
	 * @param context - To create instance of exclusive cache
	 * @param listener - video cache listener
	 */
	public void preCacheVideo(@NonNull Context context, @NonNull VideoCacheListener listener){
		// Throws NullPointerException when the response had no assets, since nativeAssets is then
		// null.
		nativeAssets.cacheVideo(context , listener);
	}

	/**
	 * Pre-cache all the native ad images.
	 *
	 * @param imageCacheListener - notified when the images are cached or fail to cache
	 */
	public void preCacheImages(@NonNull Context context, @NonNull ImageCacheListener imageCacheListener) {
		nativeAssets.preCacheImages(context, imageCacheListener);
	}

}
