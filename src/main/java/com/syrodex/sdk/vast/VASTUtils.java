package com.syrodex.sdk.vast;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.MediaFile;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the utility class used for VAST
 *
 */
public class VASTUtils {

	public static final int PLAYBACK_SOUNDON                     = 1;
	public static final int PLAYBACK_SOUNDOFF                    = 2;

	public static final String VAST_SKIP_OFFSET                  = "skipOffset";
	public static final String VAST_SKIP                         = "skipEnabled";
	public static final String VAST_PLAYBACK                     = "playback";
	public static final String BOXING_ALLOWED                    = "1";

	public static final String DELIVERY_PROGRESSIVE              = "progressive";

	public static final int VAST_SKIP_DISABLED                   = 0;
	public static final int VAST_SKIP_ENABLED                    = 1;

	/**
	 * Shared across all callers; set by the hide and show helpers and read by isActionBarHidden.
	 */
	private static boolean actionBarHidden = false;

	private static String logTag = "Vast";

	public static final int DEFAULT_SKIP_OFFSET = 0;

	public static final int DEFAULT_MAXDURATION = 30;

	/**
	 * Keys are MIME, protocol and delivery names; values are string codes kept alongside each
	 * supported name.
	 */
	public static Map<String, String> supportedMIMES = new HashMap<String, String>();
	public static Map<String, String> supportedProtocols = new HashMap<String, String>();
	public static Map<String, String> supportedDelivery = new HashMap<String, String>();

	static {
		supportedMIMES.put("video/mp4", BOXING_ALLOWED);
		supportedMIMES.put("video/webm", "2");

		supportedProtocols.put("Vast 2.0", "2");
		supportedProtocols.put("VAST 2.0 Wrapper", "5");

		supportedDelivery.put(DELIVERY_PROGRESSIVE, "2");
	}

	/**
	 * Method returns the Uri of the progressive mp4/webm media file whose aspect ratio
	 * best matches the given view size
	 *
	 * @param inline
	 * @return
	 */
	public static Uri getBestMatchedMediaFileUri(InLine inline,
			int viewWidth, int viewHeight, Context context) {
		if (inline == null) {
			return null;
		}

		Uri bestMatchedMediaFileURI = null;

		// Choose a media file
		List<MediaFile> mediaFilesList = inline.getCreatives()
		.getLinearCreative().getLinear().getMediaFiles()
		.getMediaFileList();

		MediaFile bestMatchedMediaFile = null;
/**
 * we are getting max bitrate from device and comparing it against best match
 * and eventually every media file who's bitrate <= max bitrate
 */
		int maxBitRate=NetUtils.getMaxBitrate(context);

		if (mediaFilesList != null) {

			// Only progressive delivery is kept; a file with no delivery attribute is not skipped
			// and goes on to the MIME check.
			for (MediaFile mf : mediaFilesList) {
				String deliveryType = mf.getDelivery();
				if(deliveryType !=null){
					if (!deliveryType.equalsIgnoreCase(VASTUtils.DELIVERY_PROGRESSIVE)) {
						if(Logger.isDebugEnabled())
							Logger.logDebug(logTag, "adRequestStatus", "Skipping Streaming type Media file from VAST response");
						continue;
					}
				}
				String type = mf.getType();

				// skip if the MIME is not supported (or not given)
				if("video/mp4".equals(type) || "video/webm".equals(type) ){
					// The first accepted file becomes the baseline, so a list with one mp4 or webm
					// entry always yields that entry.
					if (bestMatchedMediaFile == null) {
						bestMatchedMediaFile = mf;
					} else {
						// Aspect is width over height; a 640x360 view gives 1.78, and a 1280x720
						// file at 1.78 would beat a 640x480 file at 1.33.
						float viewAspect = (float) viewWidth / viewHeight;

						float bestMatchedMediaFileAspect = (float) bestMatchedMediaFile.getWidth()/ bestMatchedMediaFile.getHeight();
						float mediaFileAspect = (float) mf.getWidth() / mf.getHeight();

						// Candidates are ranked by absolute distance from the view aspect, so a
						// wider and a narrower file at the same distance tie.
						float fabs_bestmatch = Math.abs(bestMatchedMediaFileAspect - viewAspect);
						float fabs_current = Math.abs(mediaFileAspect - viewAspect);

						int bestMatchBitRate = bestMatchedMediaFile.getBitrateAsInt();

						// A strictly closer aspect wins regardless of bitrate, so bitrate only
						// matters between files with exactly equal aspect.
						if (fabs_current < fabs_bestmatch) {
							bestMatchedMediaFile = mf;
						} else if (fabs_current == fabs_bestmatch) {

							// media with the same aspect ratio
							// pick the highest bitrate not above the device maximum

							int currentMediaBit = mf.getBitrateAsInt();
							try
							{
								if(Logger.isDebugEnabled())
									Logger.logDebug(logTag, "adRequestStatus", " C ="+currentMediaBit + " | best "+bestMatchBitRate + " | max = "+maxBitRate);
								// On a tie the higher bitrate wins only if it stays within the
								// device maximum; with best 800, max 1500, a 1200 file replaces it
								// but a 2000 file does not.
								if(currentMediaBit > bestMatchBitRate && currentMediaBit <= maxBitRate)
								{
									bestMatchedMediaFile = mf;
								}
							}catch(Exception e){
								if(Logger.isDebugEnabled())
									e.printStackTrace();
							}
						}

					}
				}
			}
		}

		// Any failure while preparing or parsing the URL leaves the result null, the same as
		// finding no usable media file.
		if (bestMatchedMediaFile != null) {
			String url = bestMatchedMediaFile.getVideoUrl();
			try {
				url = NetUtils.prepareUrl(url);
				bestMatchedMediaFileURI = Uri.parse(url);
			} catch (Exception e) {
			}
		} else {
			if(Logger.isInfoEnabled())
				Logger.logInfo(logTag, "adRequestStatus", "Failed to obtain a media file from VAST response");
		}

		// Returns null when the inline is null, nothing matched, or the URL could not be prepared.
		return bestMatchedMediaFileURI;
	}

	/**
	 * @return true if an action bar is hidden
	 */
	public static boolean isActionBarHidden() {
		return actionBarHidden;
	}

	/**
	 * @param context
	 * @return true if an action bar is showing
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public static boolean isActivityActionBarShowing(Activity context) {

		boolean result = false;
		// The platform action bar exists only from API level 11, so older devices rely solely on
		// the reflective lookup below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = context.getActionBar();
			if (actionBar != null) {
				if (actionBar.isShowing()) {
					result = true;
				}
			}
		}

		// The support action bar is reached by reflection so the code works whether or not the
		// activity exposes getSupportActionBar; either bar showing makes the result true.
		try{

			Method getSupportActionBarMethod = context.getClass().getMethod("getSupportActionBar", new Class[] {});

			if (getSupportActionBarMethod != null) {

				// Get actionBar object
				Object actionBar = getSupportActionBarMethod.invoke(context, null);

				if (actionBar != null) {

					Method isShowingMethod = actionBar.getClass().getMethod("isShowing", new Class[] {});

					if (isShowingMethod != null) {
						Boolean isShowing = (Boolean) isShowingMethod.invoke(actionBar, null);
						if (isShowing){
							result = true;
						}
					}
				}
			}
		}
		// This will be caught when the compatibility library doesn't exist in
		// the project
		catch (Exception e) {
			//Let us not cause a crash if we cannot find the methods. class not found exception
		}
		return result;
	}

	/**
	 * Hides the activity's action bar if it has one
	 * @param context
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public static void hideActivityActionBar(Activity context) {

		// Both the platform and the support bar are hidden when present, and the shared flag is
		// set if either call ran.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = context.getActionBar();
			if (actionBar != null) {
				actionBar.hide();
				actionBarHidden = true;
			}
		}

		// Any reflection failure is swallowed, leaving whatever the platform branch already did in
		// place.
		try {
			Method getSupportActionBarMethod = context.getClass().getMethod("getSupportActionBar", new Class[] {});

			if (getSupportActionBarMethod != null) {

				// Get actionBar object
				Object actionBar = getSupportActionBarMethod.invoke(context, null);

				if (actionBar != null) {

					Method hideMethod = actionBar.getClass().getMethod("hide", new Class[] {});

					if (hideMethod != null) {

						// Hide the action bar
						hideMethod.invoke(actionBar, null);
						actionBarHidden = true;
					}
				}
			}
		}

		// This will be caught when the compatibility library doesn't exist in
		// the project
		catch (Exception e) {
			//Let us not cause a crash if we cannot find the methods. class not found exception
		}
	}

	/**
	 * Shows the activity's action bar if it has one
	 *
	 * @param context
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public static void showActivityActionBar(Activity context) {

		// Mirrors hideActivityActionBar: both bars are shown when present and the shared flag is
		// cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = context.getActionBar();
			if (actionBar != null) {
				actionBar.show();
				actionBarHidden = false;
			}
		}

		try {
			Method getSupportActionBarMethod = context.getClass().getMethod("getSupportActionBar", new Class[] {});

			if (getSupportActionBarMethod != null) {

				// Get actionBar object
				Object actionBar = getSupportActionBarMethod.invoke(context,null);

				if (actionBar != null) {

					Method showMethod = actionBar.getClass().getMethod("show", new Class[] {});

					if (showMethod != null) {

						// Show the action bar
						showMethod.invoke(actionBar, null);
						actionBarHidden = false;
					}
				}
			}
		}

		// This will be caught when the compatibility library doesn't exist in
		// the project
		catch (Exception e) {
			//Let us not cause a crash if we cannot find the methods. class not found exception
		}
	}
}
