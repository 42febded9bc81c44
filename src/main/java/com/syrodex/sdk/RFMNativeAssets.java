/*
 * Holds the title, images, data assets and video parsed from the assets array of a native ad
 * response, keyed by the integer type codes declared below, and manages caching of the files they
 * point to. parseAssets builds the instance item by item, each item becoming a Title, AssetData,
 * Image or Video that carries its own optional Link. The owning response then starts caching.
 * cacheVideo downloads the video through a DownloadStreamTask and stores the local path on the
 * Video, while preCacheImages hands the image URLs to ImageCache and writes the returned local
 * paths back onto each Image. destroy cancels pending downloads and tears down any media view
 * attached to the video.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.syrodex.cache.AsyncTaskExecutor;
import com.syrodex.cache.DownloadConfig;
import com.syrodex.cache.DownloadStreamTask;
import com.syrodex.cache.ImageCache;
import com.syrodex.cache.ImageCacheListener;
import com.syrodex.cache.Logger;
import com.syrodex.cache.ResponseHandler;
import com.syrodex.cache.VideoCacheListener;
import com.syrodex.sdk.vast.views.RFMNativeMediaView;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class holds all the native assets associated with RFM native ad response such as title, logo, icon, data assets, image asset
 * with the link associated with RFM native response
 */
public class RFMNativeAssets {

	/**
	 * Title, Link
	 */
	private Title title;

	public static final String LOG_TAG = "RFMNativeAssets";

	/**
	 * Keys for the images map; parseAssets falls back to IMAGE_ICON when an img object has no
	 * type.
	 */
	public static final int IMAGE_ICON = 1;
	public static final int IMAGE_LOGO = 2;
	public static final int IMAGE_MAIN = 3;

	/**
	 * Keys for the dataAssets map, matched against the numeric type string of a data object;
	 * parseAssets falls back to DATA_DESC when none is given.
	 */
	public static final int DATA_SPONSORED = 1;
	public static final int DATA_DESC = 2;
	public static final int DATA_RATING = 3;
	public static final int DATA_LIKES = 4;
	public static final int DATA_DOWNLOADS = 5;
	public static final int DATA_PRICE = 6;
	public static final int DATA_SALEPRICE = 7;
	public static final int DATA_PHONENUMBER = 8;
	public static final int DATA_ADDRESS = 9;
	public static final int DATA_DESCRIPTION2 = 10;
	public static final int DATA_DISPLAYURL = 11;
	public static final int DATA_CTA = 12;

	/**
	 * Source-only annotation that lets lint flag int arguments outside the three image constants;
	 * it has no effect at run time, and parseAssets stores whatever integer it parses.
	 */
	@IntDef({IMAGE_ICON, IMAGE_LOGO, IMAGE_MAIN})
	@Retention(RetentionPolicy.SOURCE)
	public @interface IMAGE_ASSET {}

	@IntDef({DATA_SPONSORED, DATA_DESC, DATA_RATING, DATA_LIKES, DATA_DOWNLOADS, DATA_PRICE, DATA_SALEPRICE, DATA_PHONENUMBER, DATA_ADDRESS, DATA_DESCRIPTION2, DATA_DISPLAYURL, DATA_CTA})
	@Retention(RetentionPolicy.SOURCE)
	public @interface DATA_ASSET {}

	/**
	 * Main image, Logo image, Icon image
	 */
	private Map<Integer, Image> images = new HashMap<>();

	/**
	 * Video metadata, Link
	 */
	private Video video;

	/**
	 * Rating, Likes, Downloads, Description, Price...
	 */
	private Map<Integer, AssetData<String>> dataAssets = new HashMap<>();

	public Title getAdTitle() {
		return title;
	}

	public Video getVideo() {
		return video;
	}

	private void setTitle(Title title) {
		this.title = title;
	}

	/**
	 * A later image with the same type replaces the earlier one in the map.
	 */
	private void putImage(@IMAGE_ASSET int type, Image image) {
		try {
			this.images.put(type, image);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A later data asset with the same type replaces the earlier one in the map.
	 */
	private void putDataAsset(@DATA_ASSET int type, RFMNativeAssets.AssetData<String> dataAsset) {
		try {
			dataAssets.put(type, dataAsset);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setVideo(Video video) {
		this.video = video;
	}

	/**
	 * Returns null for a null or empty array, otherwise a new instance filled from every item that
	 * parses; an item that throws, for example on a non-numeric type string, is skipped and the
	 * loop continues with the rest.
	 */
	static RFMNativeAssets parseAssets(JSONArray assets) {

		RFMNativeAssets nativeAssets = null;

		if (assets != null && assets.length() != 0) {
			nativeAssets = new RFMNativeAssets();
			for (int i = 0; i < assets.length(); i++) {
				try {
					final JSONObject assetsItem = assets.getJSONObject(i);

					if (assetsItem == null) {
						continue;
					}

					// The item's own link, or null when absent, is attached to whichever asset the
					// item yields.
					Link link = null;
					if (assetsItem.has("link")) {
						JSONObject linkObject = assetsItem.getJSONObject("link");
						link = Link.parseLink(linkObject);
					}

					// Keys are tested in the order title, data, img, video, so an item holding
					// several of them yields only the first match; a second title item replaces
					// the first.
					if (assetsItem.has("title")) {
						JSONObject titleObject = assetsItem.getJSONObject("title");
						String title = titleObject.getString("text");
						nativeAssets.setTitle(new Title(title, link));
					} else if (assetsItem.has("data")) {
						JSONObject dataObject = assetsItem.getJSONObject("data");
						// value stays null when missing, so getValue on the stored asset may
						// return null.
						String data = null;
						if (dataObject.has("value")) {
							data = dataObject.getString("value");
						}

						// For example {"type":"6","value":"1.99"} is stored under DATA_PRICE; with
						// no type the value lands under DATA_DESC.
						int type = DATA_DESC;
						if (dataObject.has("type")) {
							String typeString = dataObject.getString("type");
							type = Integer.parseInt(typeString);
						}
						RFMNativeAssets.AssetData<String> d = new RFMNativeAssets.AssetData<>(data, link, type);
						nativeAssets.putDataAsset(type, d);
					} else if (assetsItem.has("img")) {
						JSONObject imageObject = assetsItem.getJSONObject("img");
						// The map key comes from this integer parse, while Image.type keeps the
						// raw string read by parseImage.
						int type = IMAGE_ICON;

						if (imageObject.has("type")) {
							String typeString = imageObject.getString("type");
							type = Integer.parseInt(typeString);
						}

						RFMNativeAssets.Image image = Image.parseImage(imageObject, link);
						if (image != null) {
							nativeAssets.putImage(type, image);
						}
					} else if (assetsItem.has("video")) {
						JSONObject videoObject = assetsItem.getJSONObject("video");
						// A video object without vasttag adds no video; otherwise only the VAST
						// tag and link are kept, with an empty URL and no cached path or media
						// view.
						if ((videoObject != null) && videoObject.has("vasttag")) {
							String vasttag = videoObject.getString("vasttag");
							nativeAssets.setVideo(new RFMNativeAssets.Video("", null, vasttag, null, link));
						}
					}
				} catch (Exception ex) {
					if (Logger.isDebugEnabled()) {
						ex.printStackTrace();
					}
				}
			}
		}

		return nativeAssets;
	}

	/**
	 * Returns null for any type with no stored asset.
	 */
	public RFMNativeAssets.AssetData<String> getDataAsset(@DATA_ASSET int type) {
		return (dataAssets != null) ? dataAssets.get(type) : null;
	}

	public RFMNativeAssets.Image getImage(int type) {
		return images != null ? images.get(type) : null;
	}

	public RFMNativeAssets.Title getTitle() {
		return title;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers affect this instance.
	 */
	public Map<Integer, AssetData<String>> getAllDataAssets() {
		return dataAssets;
	}

	public Map<Integer, Image> getAllImages() {
		return images;
	}

	public static class Title {
		private final String text;
		private final Link link;

		public Title(String text, Link link) {
			this.text = text;
			this.link = link;
		}

		public String getTitle() {
			return text;
		}

		public Link getLink() {
			return link;
		}
	}

	/**
	 * Mutable holder: cachedUrl is filled in by startVideoCache after a download, and mediaView is
	 * kept as Object although destroy casts it to RFMNativeMediaView.
	 */
	public static class Video {
		private String url;
		private String cachedUrl;
		private final String vastTag;
		private final Link link;
		private Object mediaView;

		public  Video(String url, String cachedUrl, String vastTag, Object mediaView, Link link) {
			this.url = url;
			this.cachedUrl = cachedUrl;
			this.vastTag = vastTag;
			this.mediaView = mediaView;
			this.link = link;
		}

		public void setUrl(String url){
			this.url = url;
		}

		public String getUrl(){
			return url;
		}

		public String getCachedUrl() {
			return cachedUrl;
		}

		public void setCachedUrl(String url) {
			this.cachedUrl = url;
		}

		public void setMediaView(Object view) {
			this.mediaView = view;
		}

		public String getVastTag(){
			return vastTag;
		}

		public Object getMediaView() {
			return mediaView;
		}

		public Link getLink(){
			return link;
		}
	}

	/**
	 * cachedUrl starts as null from parseImage and is set by applyCachedImageUrls once ImageCache
	 * reports local paths.
	 */
	public static class Image {
		private final String url;
		private String cachedUrl;
		private final int width;
		private final int height;
		private final String type;
		private final Link link;

		Image(String imageUrl, String cachedImageUrl, int w, int h, String imageType, Link imageLink) {
			url = imageUrl;
			cachedUrl = cachedImageUrl;
			width = w;
			height = h;
			type = imageType;
			link = imageLink;
		}

		public String getUrl() {
			return url;
		}

		public String getCachedUrl() {
			return cachedUrl;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public String getType() {
			return type;
		}

		public Link getLink() {
			return link;
		}

		public void setCachedUrl(String cachedUrl) {
			this.cachedUrl = cachedUrl;
		}

		/**
		 * Returns null only for a null object; any field that is missing or unreadable keeps its
		 * default (null URL, 0 width or height, empty type) and a partial Image is still built.
		 */
		static Image parseImage(JSONObject object, Link link) {
			Image image = null;

			if (object != null) {
				String imgUrl = null;
				String imgCachedUrl = null;
				int imgwidth = 0;
				int imgheight = 0;
				String imgtype = "";

				if (object.has("w")) {
					try {
						// A value that does not parse as an integer leaves the width at 0 and is
						// only logged.
						imgwidth = Integer.parseInt(object.getString("w"));
					} catch (Exception ex) {
						Logger.logDebug(LOG_TAG, "native", "Width information missing from Image asset " + ex.getMessage());
					}
				}

				if (object.has("h")) {
					try {
						imgheight = Integer.parseInt(object.getString("h"));
					} catch (Exception ex) {
						Logger.logDebug(LOG_TAG, "native", "Height information missing from Image asset " + ex.getMessage());
					}
				}

				if (object.has("url")) {
					try {
						imgUrl = object.getString("url");
					} catch (Exception ex) {
						Logger.logDebug(LOG_TAG, "native", "URL information missing from Image asset " + ex.getMessage());
					}
				}

				if (object.has("type")) {
					try {
						imgtype = object.getString("type");
					} catch (Exception ex) {
						Logger.logDebug(LOG_TAG, "native", "Image type information missing from Image asset, image will be set as icon " + ex.getMessage());
						// Used only when reading the type throws; the fallback is the string form
						// of IMAGE_ICON.
						imgtype = Integer.toString(RFMNativeAssets.IMAGE_ICON);
					}
				}

				image = new Image(imgUrl, imgCachedUrl, imgwidth, imgheight, imgtype, link);
			}

			return image;

		}
	}

	public static class AssetData<T> {
		private final T value;
		private final Link link;
		private final int type;

		AssetData(T value, Link link, int type) {
			this.value = value;
			this.link = link;
			this.type = type;
		}

		public T getValue() {
			return value;
		}

		public Link getLink() {
			return link;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * Used both for the response-level link and for each asset's own link; clickTrackers is a
	 * non-null set whenever parseLink succeeds.
	 */
	public static class Link {
		private String url;
		private String fallbackUrl;
		private Set<String> clickTrackers;

		public String getURL() {
			return url;
		}

		public String getFallbackURL() {
			return fallbackUrl;
		}

		public Set<String> getClickTrackers() {
			return clickTrackers;
		}

		Link(String url, String fallbackUrl, Set<String> clickTrackers) {
			this.url = url;
			this.fallbackUrl = fallbackUrl;
			this.clickTrackers = clickTrackers;
		}

		/**
		 * Returns null for a null object or when any read throws, for example a clicktrackers
		 * value that is not an array; otherwise a missing url or fallback stays null and the click
		 * trackers default to an empty set.
		 */
		static Link parseLink(JSONObject linkObject) {
			Link link = null;
			if (linkObject != null) {
				Set<String> clicktrackers;
				clicktrackers = new HashSet<>();
				try {
					String linkUrl = null;
					String linkFallbackUrl = null;

					if (linkObject.has("url")) {
						linkUrl = linkObject.getString("url");
					}

					if (linkObject.has("fallback")) {
						linkFallbackUrl = linkObject.getString("fallback");
					}

					if (linkObject.has("clicktrackers")) {
						JSONArray linkTrackers = linkObject.getJSONArray("clicktrackers");
						// Duplicate tracker URLs collapse into one entry because the set is a
						// HashSet, so each is fired once per click.
						for (int i = 0; i < linkTrackers.length(); i++) {
							clicktrackers.add(linkTrackers.getString(i));
						}
					}

					link = new Link(linkUrl, linkFallbackUrl, clicktrackers);
				} catch (Exception ex) {
					if (Logger.isDebugEnabled()) {
						ex.printStackTrace();
					} else if (Logger.isLoggingEnabled()) {
						Logger.logDebug("Native", "native", "Failed to parse link information from RFM native response, " + ex.getMessage());
					}
				}
			}
			return link;
		}
	}

	/**
	 * The last video download started; kept so that a call arriving while it is unfinished is
	 * ignored, and so that destroy can cancel it.
	 */
	DownloadStreamTask cacheTask;

	/**
	 * 0 means idle and 1 means an image cache run is pending; either ImageCache callback resets it
	 * to 0.
	 */
	private int imageCacheState = 0;

	@SuppressWarnings("unchecked")
	void cacheVideo(@NonNull Context context , @NonNull VideoCacheListener videoCacheListener) {

		// With no video asset nothing is cached and the listener is never called.
		if(video == null) {
			if(Logger.isLoggingEnabled()) {
				Logger.logDebug(RFMNativeAssets.LOG_TAG, "cache", "No video available to cache");
			}
			return;
		}

		final String url = video.getUrl();
		String cachedUrl = video.getCachedUrl();

		try {
			// A cached path whose file still exists is reported synchronously as a one-entry map
			// from remote URL to local path, and no download happens; a missing file or an
			// exception falls through to a fresh download.
			if (cachedUrl != null) {
				File file = new File(cachedUrl);
				if (file.exists()) {
					if (Logger.isLoggingEnabled()) {
						Logger.logDebug(RFMNativeAssets.LOG_TAG, "cache", "Video asset already cached");
					}
					Map<String, String> cachedMediaUrls = new HashMap<>();
					cachedMediaUrls.put(url, cachedUrl);
					videoCacheListener.onVideoCached(cachedMediaUrls);
					return;
				}
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}
		startVideoCache(url , context, videoCacheListener);
	}

	/**
	 * Start time of the latest download, read by the completion callback to log elapsed seconds;
	 * for example 4500 ms logs as 4 through integer division.
	 */
	private long cacheStartTime = 0;

	private void startVideoCache(String url, @NonNull Context context , @NonNull final VideoCacheListener videoCacheListener) {
		// A null URL starts nothing and calls no listener method.
		if (url != null) {

			cacheStartTime = System.currentTimeMillis();
			DownloadConfig cacheConfig = new DownloadConfig();
			cacheConfig.cacheEnabled = true;
			cacheConfig.cacheType = 1;
			// Cached files expire after 2 hours, which is 7,200,000 ms; maxSize is 5 * 1024 * 1024
			// = 5,242,880.
			cacheConfig.maxAgeMillis = 60 * 60 * 2 * 1000L;
			// The key is the decimal string of the URL's hashCode; the completion callback
			// rebuilds the same string to find the saved file path in the result map.
			cacheConfig.key = Integer.toString(url.hashCode());
			cacheConfig.maxSize = 5 * 1024 * 1024;

			// While an earlier task is unfinished, this call returns without notifying its
			// listener, so only the first caller receives a result.
			if (cacheTask != null && cacheTask.getStatus() != AsyncTask.Status.FINISHED) {
				if (Logger.isLoggingEnabled()) {
					Logger.logDebug(LOG_TAG , "cache" , "Video caching already in progess");
				}
				return;
			}

			cacheTask = new DownloadStreamTask(url, new WeakReference<>(context), cacheConfig, new ResponseHandler() {
				@Override
				public void onTaskCompleted(@NonNull final String taskUrl, Object data, String error) {

					// A reported error or missing data is passed on as a failure, and the video's
					// cached path stays unchanged.
					if (error != null || data == null) {
						if (Logger.isLoggingEnabled()) {
							Logger.logInfo("CacheVideoTask", "adRequestStatus", "Failed to download video from URL = " + taskUrl + ", in " + (System.currentTimeMillis() - cacheStartTime) / 1000 + " with error = " + error);
						}
						videoCacheListener.onVideoCacheFailed("Failed to cache video: " + error);
						return;
					}

					Map<String, Object> result = (Map<String, Object>) data;

					try {
						String key = Integer.toString(url.hashCode());
						// filePath is null when the result map lacks the key, and that null is
						// still stored on the video and reported as cached.
						String filePath = (String) result.get(key);

						Logger.logInfo("CachevideoTask", "adRequestStatus", "Download video complete and cached " + key + " | Saved to location " + filePath + ", in " + (System.currentTimeMillis() - cacheStartTime) / 1000);

						// save cached asset location in the video asset
						video.setCachedUrl(filePath);
						if (videoCacheListener != null) {
							Map<String, String> cachedMediaUrls = new HashMap<>();
							cachedMediaUrls.put(url, filePath);
							videoCacheListener.onVideoCached(cachedMediaUrls);
						}
					} catch (Exception ex) {
						if (Logger.isDebugEnabled()) {
							ex.printStackTrace();
						}
						videoCacheListener.onVideoCacheFailed("Failed to cache video: " + ex.getMessage());
					}
				}
			}
			);

			try {
				// If the executor throws when the task is submitted, the failure goes to the
				// listener instead of propagating.
				AsyncTaskExecutor.execute(cacheTask, new String[0]);
			} catch (final Exception ex) {
				if (Logger.isDebugEnabled()) {
					ex.printStackTrace();
				}
				if( videoCacheListener != null) {
					String failure = "Failed to cache video, unexpected error " + ex.getMessage();
					videoCacheListener.onVideoCacheFailed(failure);
				}
			}
		}

	}

	/**
	 * Cache images.
	 */
	public void preCacheImages(@NonNull Context context, @NonNull final ImageCacheListener listener) {
		// A second call while a run is pending is answered at once with onImagesFailedToCache; the
		// pending run still reports only to its own listener.
		if (imageCacheState == 1) {
			Logger.logDebug(LOG_TAG, "cache", "Image Caching in progress, ImageCacheListener callback methods will notify on status");
			if(listener != null) {
				listener.onImagesFailedToCache("Image caching already in progess");
			}
			return;
		}

		List<String> urls = getImageUrls();
		// The state is set before the call so that a callback ImageCache makes synchronously can
		// reset it to 0 without this line overwriting it afterwards.
		imageCacheState = 1;
		ImageCache.cacheImages(context, urls, new ImageCacheListener() {
			@Override
			public void onImagesCached(Map<String, String> cachedImageUrls) {
				// Local paths are written onto the images before the state resets and before the
				// caller is told, so the caller already sees updated getCachedUrl values.
				applyCachedImageUrls(cachedImageUrls);
				imageCacheState = 0;
				listener.onImagesCached(cachedImageUrls);
			}

			@Override
			public void onImagesFailedToCache(String error) {
				imageCacheState = 0;
				listener.onImagesFailedToCache(error);
			}
		});
	}

	/**
	 * URLs are collected in icon, main, logo order; only these three types are included, and an
	 * image parsed without a url contributes a null entry.
	 */
	List<String> getImageUrls(){
		List<String> urls = new ArrayList<>();
		if(getImage(IMAGE_ICON) != null) {
			urls.add(getImage(IMAGE_ICON).getUrl());
		}
		if(getImage(IMAGE_MAIN) != null) {
			urls.add(getImage(IMAGE_MAIN).getUrl());
		}
		if(getImage(IMAGE_LOGO) != null) {
			urls.add(getImage(IMAGE_LOGO).getUrl());
		}

		return urls;
	}

	/**
	 * Each stored image gets the path mapped to its remote URL, or null when ImageCache returned
	 * none for it, which also clears any earlier cached path; synchronized on this instance.
	 */
	private synchronized void applyCachedImageUrls(Map<String, String> urls) {
		try {
			// update all Images in NativeAsset that hold a remote URL with a local cached URL
			if (urls != null) {
				Map<Integer, RFMNativeAssets.Image> imageMap = getAllImages();
				Set<Integer> keys = imageMap.keySet();
				Iterator it = keys.iterator();

				while (it.hasNext()) {
					Integer key = (Integer) it.next();
					RFMNativeAssets.Image image = imageMap.get(key);
					image.setCachedUrl(urls.get(image.getUrl()));
				}

				if (Logger.isDebugEnabled()) {
					Logger.logDebug(RFMNativeAssets.LOG_TAG, "cache", "Updated native assets with cached image locations");
				}
			}
		} catch (Exception ex) {
			if (Logger.isDebugEnabled()) {
				Logger.logDebug(RFMNativeAssets.LOG_TAG, "cache", "Failed to update native assets with cached image locations");
			}
		}
	}

	/**
	 * clean video view, cancel download task
	 */
	public void destroy(){

		// Cancelling with true asks AsyncTask to interrupt a running download; a failure to cancel
		// is only logged, so destroy carries on.
		if(cacheTask != null) {
			// cancel the video cache if in progress
			try {
				cacheTask.cancel(true);
			}catch(Exception ex){
				if (Logger.isLoggingEnabled()) {
					Logger.logDebug(RFMNativeAssets.LOG_TAG, "cache", "Failed to cancel video download task " +  ex.getMessage());
				}
			}
		}
		// cancel all images download in progress
		ImageCache.cancelAll();

		// The media view is stored as Object, so here it must be an RFMNativeMediaView or the cast
		// throws.
		if(video != null && video.getMediaView() !=null) {
			((RFMNativeMediaView) video.getMediaView()).destroy();
		}
	}

}
