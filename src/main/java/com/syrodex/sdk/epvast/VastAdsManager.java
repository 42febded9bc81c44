/*
 * Plays one VAST video ad at a time inside the display container and reports what happens to it.
 * The player's callbacks set playerState and forward to creativeViewListener, which fires the
 * playing ad's tracking URLs on a shared executor and sends broadcasts under broadcastId.
 * loadVastInfo must run before startAd, which makes the loaded ad the playing one, adds the close
 * and skip overlays, plays the media URL and starts a polling thread that checks once a second. On
 * the UI thread that loop fires quartiles and counts down the skip button while playerState is 2,
 * and otherwise watches the publisher's content position to request pre- or mid-roll ads from the
 * loader.
 */
package com.syrodex.sdk.epvast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.ConditionVariable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.syrodex.cache.Assets;
import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMConstants;
import com.syrodex.sdk.epvast.player.EPContentProgressProvider;
import com.syrodex.sdk.epvast.player.EPVideoAdPlayer;
import com.syrodex.sdk.epvast.player.EPVideoProgressUpdate;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.sdk.vast.elements.ClickTracking;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.Tracking;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.video.VASTConfigInfo;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * Also serves as the ad progress source, reading progress straight from the player.
 */
class VastAdsManager implements AdProgressProvider {
    private EPRFMAdDisplayContainer displayContainer;
    private EPVideoAdPlayer videoAdPlayer;
    private Context context;
    private boolean initialized;
    /**
     * Keyed by content second; false marks a break not yet requested, and the progress loop flips
     * it to true before requesting that break's ad. It is the same map object the constructor
     * received.
     */
    private TreeMap<Integer, Boolean> midRollPlayed;
    private VASTCreativeView.VASTCreativeViewListener creativeViewListener;
    /**
     * Maps a rounded playback second to a quartile event name; computeQuartiles fills it and the
     * progress loop drains it, so each entry fires once.
     */
    private SparseArray<String> quartileEvents;
    private EPContentProgressProvider contentProgressProvider;
    /**
     * Used for dp-to-pixel sizes of the skip button and as the ad size when the VAST gives none.
     */
    private DisplayMetrics displayMetrics;
    /**
     * The ad now playing; every tracking and click lookup reads from it, so nothing fires before
     * the first startAd.
     */
    private RFMVastInfo vastInfo;
    /** The ad loaded for the next break; it becomes vastInfo (the playing ad) when it starts. */
    private RFMVastInfo loadedVastInfo;
    private EPRFMAdsLoader adsLoader;
    private final String logTag ="EPRFMAdsManager";
    /**
     * Stop signal for the current polling loop; opening it ends that loop within one wait.
     */
    private ConditionVariable progressCondition = new ConditionVariable(false);
    private Button skipButton;
    private ImageButton closeButton;
    private boolean skipEnabled = false;
    /**
     * Seconds of playback before skip is allowed; applyConfig replaces it and clamps it to at
     * least 0.
     */
    private long skipOffset = 3;
    private int playbackOption = 1;//0-player popup,1-sdk popup,2-no popup-just play your content
    /**
     * ARGB hex for the skip button background, parsed with Color.parseColor.
     */
    private String overlayColor = "#80000000";
    /**
     * Every broadcast sent here carries this id.
     */
    private long broadcastId = 1;
    /**
     * 0 initially and after pause, 2 once prepared, playing or resumed, 3 after the ad ends or is
     * skipped or closed, -1 after a player error. Only 2 runs the quartile and skip logic; any
     * other value lets the loop watch content progress for breaks.
     */
    private int playerState = 0;
    /**
     * Holds only the latest tracking request submitted.
     */
    private Future trackingFuture = null;
    private Thread progressThread;
    private Runnable progressTask;

    /**
     * Media to play: the stream URL from loadVastInfo, or a cached file path set later; null or
     * empty makes startAd end the break at once.
     */
    private String adUrl;

    /**
     * Display metrics are read once here; initialize runs last so the player callback and listener
     * exist before any ad starts.
     */
    VastAdsManager(EPRFMAdDisplayContainer container, EPContentProgressProvider provider, Context currentContext, EPRFMAdsLoader loader,
                   TreeMap<Integer,Boolean> midRolls) {
        displayContainer = container;
        contentProgressProvider = provider;
        context = currentContext;
        displayMetrics = currentContext.getResources().getDisplayMetrics();
        adsLoader = loader;
        midRollPlayed = midRolls;

        initialize();
    }

    public void initialize() {
        // The flag keeps a second call from adding another player callback and replacing the
        // listener.
        if (!initialized) {
            initialized = true;

            videoAdPlayer = displayContainer.getPlayer();
            videoAdPlayer.addCallback(new EPVideoAdPlayer.VideoAdPlayerCallback() {
                @Override
                public void onPlay() {
                    // onPlay fires the VAST "start" tracking and the start broadcast through the
                    // listener.
                    creativeViewListener.onStartEvent();
                    playerState = 2;
                }

                @Override
                public void onVolumeChanged(int percentage) {

                }

                @Override
                public void onPause() {
                    creativeViewListener.onPauseEvent();
                    playerState = 0;
                }

                @Override
                public void onResume() {
                    creativeViewListener.onResumeEvent();
                    playerState = 2;
                }

                @Override
                public void onEnded() {
                    // Clearing the container removes the close and skip overlays that startAd
                    // added.
                    displayContainer.getAdContainer().removeAllViews();
                    adsLoader.onAdEnded();
                    // true marks a natural finish, so the listener also broadcasts that the video
                    // completed.
                    creativeViewListener.onCompleteEvent(true);
                    playerState = 3;
                }

                @Override
                public void onError() {
                    // The error text passed on is fixed; nothing from the player is forwarded.
                    creativeViewListener.onAdFailedToDisplay("EPRFMAdsManager error", true);
                    playerState = -1;
                }

                @Override
                public void onPrepared() {
                    playerState = 2;
                    // Quartile seconds are computed only here, because the duration is known once
                    // the media is prepared.
                    computeQuartiles(videoAdPlayer.getAdProgress().getDuration());
                }
            });

            quartileEvents = new SparseArray<String>(5);

            // Turns ad events into VAST tracking requests and broadcasts; the lookups read
            // vastInfo at call time, so they follow whichever ad is playing.
            creativeViewListener = new VASTCreativeView.VASTCreativeViewListener() {

                @Override
                public void onAdLoaded() {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_finish_loading_ad");
                }

                @Override
                public void onAdLoadFailed(String error, boolean createNewViews) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
                }

                @Override
                public void onAdFailedToDisplay(String error, boolean createNewViews) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_failed_to_display_ad");
                }

                @Override
                public void onCreativeViewEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onCreativeViewEvent triggered");
                    }
                    fireTrackingEvent("creativeView");

                }

                @Override
                public void onImpressionEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onImpressionEvent triggered");
                    }

                    // Every impression URL of the playing ad is fired, in list order.
                    if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        List<Impression> impressions = vastInfo.getVASTXMLInfo().getImpressions();
                        for (Impression impression : impressions) {
                            fireTrackingUrl(impression.getImpressionUrl());
                        }
                    }
                }

                @Override
                public void onStartEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onStartEvent triggered");
                    }

                    fireTrackingEvent("start");
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_started");
                }

                @Override
                public void onFirstQuartileEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onFirstQuartileEvent triggered");
                    }
                    fireTrackingEvent("firstQuartile");
                }

                @Override
                public void onMidpointEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onMidpointEvent triggered");
                    }
                    fireTrackingEvent("midpoint");
                }

                @Override
                public void onThirdQuartileEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adEvent", "VAST onThirdQuartileEvent triggered");
                    }
                    fireTrackingEvent("thirdQuartile");
                }

                @Override
                public void onCompleteEvent(boolean onVideoFinished) {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "adRequestStatus", "VAST onCompleteEvent triggered");
                    }
                    fireTrackingEvent("complete");
                    if (onVideoFinished) {
                        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_complete");
                    }
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_displayed_ad");
                }

                @Override
                public void onPauseEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "userinteraction", "VAST onPauseEvent triggered");
                    }
                    fireTrackingEvent("pause");
                }

                @Override
                public void onResumeEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "userinteraction", "VAST onResumeEvent triggered");
                    }
                    fireTrackingEvent("resume");
                }

                @Override
                public void onExpandEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "userinteraction", "VAST onExpandEvent triggered");
                    }
                    fireTrackingEvent("expand");
                }

                @Override
                public void onCollapseEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "userinteraction", "VAST onCollapseEvent triggered");
                    }
                    fireTrackingEvent("collapse");
                }

                @Override
                public void onVideoClickEvent() {
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose(logTag, "userinteraction", "VAST onVideoClickEvent triggered");
                    }

                    // Every click-tracking URL is fired; when several VideoClicks carry a
                    // click-through URL, the last non-empty one is opened.
                    if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        List<VideoClicks> videoClicksList = vastInfo.getVASTXMLInfo().getVideoClicks();
                        String clickThroughUrl = null;
                        for (VideoClicks videoClicks : videoClicksList) {
                            List<ClickTracking> clickTrackingList = videoClicks.getClickTrackingList();
                            for (ClickTracking clickTracking : clickTrackingList) {
                                fireTrackingUrl(clickTracking.getClickTrackingUrl());
                            }
                            String curClickThroughUrl = videoClicks.getClickThroughUrl();
                            if (curClickThroughUrl != null && !curClickThroughUrl.isEmpty()) {
                                clickThroughUrl = curClickThroughUrl;
                            }
                        }

                        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
                            Intent intent;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                            // NEW_TASK lets the browser start even when context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // A missing browser or bad URI is only logged; nothing else about
                                // the ad changes.
                                context.startActivity(intent);
                            } catch (Exception exception) {
                                Logger.error(logTag, "error",
                                        "Failed to launch browser from vast ad" + exception.getLocalizedMessage());
                            }
                        }
                    }
                }

                @Override
                public void onInterstitialAdWillDismiss() {

                }

                @Override
                public void onInterstitialAdDismissed() {
                    // Closes the hosting screen; a context that is not an Activity makes the cast
                    // throw, which is swallowed.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception exception) {
                        if (Logger.isVerboseEnabled()) {
                            exception.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    /**
     * Each URL is fetched once on the shared executor without waiting for its result; a rejected
     * submit is logged and that hit is lost.
     */
    private void fireTrackingUrl(String url) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, "adTracking", "Fire tracking URL" + url);
        }

        FetchUrlTask task = new FetchUrlTask(url);
        try {
            trackingFuture = ExecutorHolder.getInstance().getExecutor().submit(task);
        } catch (Exception exception) {
            Logger.error(logTag, "adTracking", "Failed to firing tracking URLs" + exception.getMessage()
                    + exception.getCause());
        }

	}

    /**
     * Fires the URL of the given event type from each TrackingEvents block of the playing ad;
     * blocks without that type are passed over, and with no playing ad nothing fires.
     */
    private void fireTrackingEvent(String event) {
        if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
            List<TrackingEvents> trackingEvents = vastInfo.getVASTXMLInfo().getTrackingEvents();
            for (TrackingEvents trackingEvent : trackingEvents) {
                Tracking tracking = trackingEvent.getTrackingMapByType(event);
                if (tracking != null) {
                    fireTrackingUrl(tracking.getTrackingUrl());
                }
            }
        }

    }

    /**
     * Names other than the three quartiles, and null, are ignored.
     */
    private void dispatchQuartileEvent(String event) {
        if (event != null) {
            switch (event) {
                case "firstQuartile":
                    creativeViewListener.onFirstQuartileEvent();
                    break;
                case "midpoint":
                    creativeViewListener.onMidpointEvent();
                    break;
                case "thirdQuartile":
                    creativeViewListener.onThirdQuartileEvent();
                    break;
            }
        }
    }

    /**
     * runOnUiThread runs the update at once when already on the UI thread, as it is when called
     * from the progress loop; a context that is not an Activity throws and the update is dropped.
     */
    private void updateProgress(final int currentTime, final float duration) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSkipButton(currentTime,duration,skipEnabled);
                }
            });
        } catch (Exception exception) {
            if (Logger.isVerboseEnabled()) {
                exception.printStackTrace();
            } else if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "adRequestStatus", "Failed to update Progress counter");
            }
        }
    }

    /**
     * Rounded to whole seconds so they can match the rounded position in the progress loop. For
     * example, duration 30 gives keys 8, 15 and 23. A zero or unknown duration leaves the map
     * empty, so no quartiles fire. Keys an earlier ad did not reach are dropped first.
     */
    private void computeQuartiles(float duration) {
        quartileEvents.clear();
        if (duration > 0) {
            // When two quartiles round to the same second, the later put replaces the earlier: a
            // 2-second ad gets key 1 (midpoint) and key 2 (thirdQuartile), with no firstQuartile.
            quartileEvents.put(Math.round(duration * .25f), "firstQuartile");
            quartileEvents.put(Math.round(duration * .5f), "midpoint");
            quartileEvents.put(Math.round(duration * .75f), "thirdQuartile");
        }
    }

    /**
     * Each call starts a new polling thread with a new closed condition, so the new loop keeps
     * running until pauseAd or unblockProgress opens it; the old condition is opened first, so a
     * loop still running (the last ad's, or one not paused) ends.
     */
    private void startProgressTracking() {
        if (progressCondition != null) {
            progressCondition.open();
        }
        // The loop keeps its own condition in a local, so once the field is replaced, opening the
        // new condition does not stop this loop and opening this one does not stop the next.
        final ConditionVariable condition = progressCondition = new ConditionVariable(false);

        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass posts one check to the UI thread and then waits up to 1000 ms;
                    // block returns true once the condition opens, which ends the loop.
                    do {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (playerState == 2){
                                    // Position is rounded to whole seconds to match the quartile
                                    // keys; duration stays fractional for the skip countdown.
                                    EPVideoProgressUpdate videoProgressUpdate = videoAdPlayer.getAdProgress();
                                    int currentTime = Math.round(videoProgressUpdate.getCurrentTime());
                                    float duration = videoProgressUpdate.getDuration();
                                    // Every quartile whose second has been reached fires (once), also when a
                                    // poll skips over its exact second.
                                    while (quartileEvents.size() > 0 && quartileEvents.keyAt(0) <= currentTime) {
                                        // SparseArray keeps keys ascending, so index 0 always
                                        // holds the earliest quartile left.
                                        dispatchQuartileEvent(quartileEvents.valueAt(0));
                                        quartileEvents.removeAt(0);
                                    }
                                    updateProgress(currentTime,duration);
								}

								// Content progress tracking
								if (playerState != 2) {
									// Breaks are matched on the rounded content second; key 0 is
									// requested as a pre-roll and any other key as a mid-roll. For
									// example, with {0:false, 30:false}, reaching second 30 sets
									// 30 to true and requests one MID ad.
									int publisherPlayerCurrentPos = Math.round(contentProgressProvider.getPublisherContentProgress().getCurrentTime());
									Boolean isPlayed = midRollPlayed.get(publisherPlayerCurrentPos);

									// A second not in the map gives null and requests nothing;
									// true means already requested.
									if (isPlayed != null && isPlayed == false) {
										// Marked before requesting, so the next poll at the same
										// second does not request again.
										midRollPlayed.put(publisherPlayerCurrentPos, true);//Add to played ads
										RFMAdRequest.VastAdPosition adTag = RFMAdRequest.VastAdPosition.MID;
										if (publisherPlayerCurrentPos == 0) {
											adTag = RFMAdRequest.VastAdPosition.PRE;
										}
										adsLoader.requestAd(adTag);
									}
								}
							}
						});
					} while (!condition.block(1000));
				} catch (Exception e) {
					// A cast failure or an interrupt ends this loop; the exception is only
					// printed.
					e.printStackTrace();
				}
			}
		};

		progressThread = new Thread(progressTask);
		progressThread.start();

	}

	/**
	 * The response handler also calls this to swap in a cached file path.
	 */
	void setAdUrl(String url) {
		adUrl = url;
	}

	String getAdUrl() {
		return adUrl;
	}

	/**
	 * With no media URL the break ends at once and no overlays or tracking are set up.
	 */
	public void startAd() {
		if (adUrl != null && !adUrl.isEmpty()) {
			vastInfo = loadedVastInfo;
			FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
			ViewGroup adContainer = displayContainer.getAdContainer();

			// The close overlay is always added; with skip enabled it is hidden and the skip
			// overlay goes on top, and the progress loop later picks which of the two shows.
			RelativeLayout closeLayout = createCloseLayout(((Activity) context));
			if (closeLayout != null) {
				adContainer.addView(closeLayout, adViewParams);
			}

			if (skipEnabled) {
				RelativeLayout skipLayout = createSkipLayout(((Activity) context));
				if (skipLayout != null) {
					adContainer.addView(skipLayout, adViewParams);
				}
				closeButton.setVisibility(View.INVISIBLE);
			}

			adsLoader.onAdStarted();

			videoAdPlayer.loadAd(adUrl);
			videoAdPlayer.playAd();
			// Impression and creativeView are reported right after play is requested; start comes
			// with the player's onPlay.
			if (creativeViewListener != null) {
				creativeViewListener.onImpressionEvent();
				creativeViewListener.onCreativeViewEvent();
			}
		} else {
			adsLoader.onAdEnded();
		}

		// Polling starts even when there is nothing to play, so the content position is still
		// watched for later breaks.
		startProgressTracking();
	}

	/**
	 * Builds a transparent close icon pinned top-right; tapping it ends the ad with close
	 * tracking. The new button replaces closeButton, which startAd and setButtonsVisible use.
	 */
	private RelativeLayout createCloseLayout(Activity currentContext) {
		closeButton = new ImageButton(currentContext);
		closeButton.setBackgroundColor(Color.TRANSPARENT);

		closeButton.setImageDrawable(Assets.Icon.CLOSE_INDICATOR.getDrawable(currentContext));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishAd("close");
			}
		});
		// close button
		RelativeLayout closeWrapLayout = new RelativeLayout(currentContext);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// To show the close icon at the top right corner of the ad if skip is
		// not required
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeWrapLayout.addView(closeButton, closeParams);
		return closeWrapLayout;
	}

    /**
     * Builds the skip button in skipButton, bottom-right with a 20 dp bottom margin. It starts
     * disabled and invisible, showing the full offset; updateSkipButton shows it, counts it down
     * and enables it.
     */
    private RelativeLayout createSkipLayout(Activity currentContext) {
        skipButton = new Button(currentContext);
        skipButton.setBackgroundColor(Color.parseColor(overlayColor));
        skipButton.setTextColor(Color.WHITE);
        skipButton.setTextSize(12f);
        skipButton.setAllCaps(false);
        skipButton.setText(RFMConstants.SKIP_OFFSET_MESSAGE + skipOffset + " seconds");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAd("skip");
            }
        });

        skipButton.setEnabled(false);

        skipButton.setVisibility(View.INVISIBLE);

        RelativeLayout skipWrapLayout = new RelativeLayout(currentContext);
        // The width is 130 dp in pixels: on a density 2.0 screen it is 260 px and the bottom
        // margin 40 px.
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                (int) (130 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);

        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        skipParams.rightMargin = (int) (0 * displayMetrics.density);

        skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        skipParams.bottomMargin = (int) (20 * displayMetrics.density);
        skipWrapLayout.addView(skipButton, skipParams);

        return skipWrapLayout;
    }

	/**
	 * Skip and close are shown as alternatives: true shows skip and removes close, false does the
	 * reverse; null buttons are passed over.
	 */
	private synchronized void setButtonsVisible(boolean isVisible) {
		try {
			if (isVisible) {
				if (skipButton != null) {
					skipButton.setVisibility(View.VISIBLE);
				}
				if (closeButton != null) {
					closeButton.setVisibility(View.GONE);
				}
			} else {
				if (skipButton != null) {
					skipButton.setVisibility(View.GONE);
				}
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception exception) {
			if (Logger.isVerboseEnabled()) {
				exception.printStackTrace();
			}
		}

	}

    /**
     * Keeps the loaded ad apart from the playing one, so the next break's ad (loaded while this
     * one plays) does not take over this one's tracking. The best-matching media file becomes the
     * stream URL, and a cached copy may later replace it.
     */
    void loadVastInfo(VASTXMLInfo vastXMLInfo) {
        // A new RFMVastInfo is made for each load, so the playing ad's object is not changed by
        // it.
        loadedVastInfo = new RFMVastInfo();

		loadedVastInfo.setVASTXMLInfo(vastXMLInfo);
		// For example, a VAST with width 0 on a 1080x1920 screen has its media matched as
		// 1080x1920.
		if (vastXMLInfo.getAdWidth() <= 0 || vastXMLInfo.getAdHeight() <= 0) {
			// the ad plays over the screen: its media file is chosen for the screen's shape
			vastXMLInfo.setAdWidth(displayMetrics.widthPixels);
			vastXMLInfo.setAdHeight(displayMetrics.heightPixels);
		}
		Uri media = VASTUtils.getBestMatchedMediaFileUri(vastXMLInfo.getInLine(), vastXMLInfo.getAdWidth(),
				vastXMLInfo.getAdHeight(), context);
		// with no usable media file there is no ad: startAd then ends it at once
		setAdUrl(media == null ? null : media.toString());
	}

	/**
	 * A field that fails to read falls back: skipEnabled to false, skipOffset to 0, playbackOption
	 * to 1. skipEnabled is set true only when the value equals VAST_SKIP_ENABLED; any other value
	 * leaves it as it was.
	 */
	void applyConfig(VASTConfigInfo configInfo) {
        if (configInfo != null) {
            try {
                if (configInfo.getSkipEnabled() == VASTUtils.VAST_SKIP_ENABLED) {
                    skipEnabled = true;
                }
            } catch (Exception ex) {
                skipEnabled = false;
            }
            try {
                skipOffset = configInfo.getSkipOffset();
                // For example, -4 becomes 0, so skip is allowed from the start.
                if (skipOffset < 0){
                    skipOffset = 0;
                }
            } catch (Exception ex) {
                skipOffset = 0;
            }
            try {
                // Only positive values are taken and anything above 2 becomes 1: 2 stays 2, 5
                // becomes 1, and 0 or a negative value keeps the previous option.
                if (configInfo.getPlayBack() > 0) {
                    playbackOption = configInfo.getPlayBack();
                    if (playbackOption < 0 || playbackOption > 2) {
                        playbackOption = 1;
                    }
                }
            } catch (Exception ex) {
                if (Logger.isDebugEnabled()){
                    Logger.debug(logTag, "adRequestStatus", "Failed to obtain playback option from RFM response "+ex.getMessage());
                }
                playbackOption = 1;
            }

		}
	}

	/**
	 * Runs on the UI thread through updateProgress. With skip off it does nothing, so the close
	 * button stays as startAd left it.
	 */
	private synchronized void updateSkipButton(long currentTime, float duration, boolean skipEnabled) {
		String message;
		if (skipEnabled) {
			// Outside playback (paused, ended or failed) the close button takes the place of skip.
			if (playerState !=2){
				setButtonsVisible(false);
			}else {
				setButtonsVisible(true);
				// For example, with skipOffset 5: at second 3 the text reads 2 seconds and the
				// button stays disabled, at second 4 it reads 1 second, and from second 5 on the
				// skip message appears and the button is enabled.
				int secondsLeft = (int) (skipOffset - currentTime);
				if (secondsLeft <= 0) {
					try {
						// Text and enabled state change only on the first pass past the offset;
						// later passes leave the button as it is.
						if (skipButton != null && !skipButton.isEnabled()) {
							if (Logger.isDebugEnabled()) {
								Logger.debug(logTag, "adRequestStatus", "Enable Skip button");
							}
							skipButton.setText(RFMConstants.SKIP_AD_MESSAGE);
							skipButton.setEnabled(true);
						}
					} catch (Exception exception) {
						if (Logger.isVerboseEnabled()) {
							exception.printStackTrace();
						} else if (Logger.isDebugEnabled()) {
							Logger.debug(logTag, "adRequestStatus", "Failed to update Skip button text");
						}
					}

				} else {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "adRequestStatus", "Update Skip message");
					}

					try {
						if (skipButton != null) {
							message = RFMConstants.SKIP_OFFSET_MESSAGE + secondsLeft
									+ (secondsLeft == 1 ? " second" : " seconds");
							skipButton.setText(message);
							skipButton.setEnabled(false);
							if (!skipButton.isShown()) {
								skipButton.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception exception) {
						if (Logger.isVerboseEnabled()) {
							exception.printStackTrace();
						} else if (Logger.isDebugEnabled()) {
							Logger.debug(logTag, "adRequestStatus", "Failed to update Skip button text");
						}
					}
				}
			}

		}
	}

    /**
     * Shared by the close and skip buttons; the ad ends and is tracked as skipped or closed, not
     * as complete.
     */
    private void finishAd(String trackingEvent) {
        // Removing the views clears both overlays; the loader hears the ad ended before the event
        // is tracked.
        displayContainer.getAdContainer().removeAllViews();
        adsLoader.onAdEnded();
        fireTrackingEvent(trackingEvent);
        // With playerState 3 the progress loop stops the skip countdown and goes back to watching
        // content progress.
        playerState = 3;
    }

    /**
     * Opening the condition stops polling, so quartiles and the skip countdown freeze during the
     * pause; the pause event is tracked before the player is paused.
     */
    public void pauseAd() {
        if (progressCondition != null) {
            progressCondition.open();
        }
        creativeViewListener.onPauseEvent();
        videoAdPlayer.pauseAd();
        adsLoader.onAdPaused();
    }

    /**
     * A new polling loop starts before the player resumes; playerState returns to 2 only through
     * the player's onResume callback, so until then the loop watches content progress.
     */
    public void resumeAd() {
        startProgressTracking();
        creativeViewListener.onResumeEvent();
        videoAdPlayer.resumeAd();
        adsLoader.onAdResumed();
    }

    @Override
    public EPVideoProgressUpdate getAdProgress() {
        return videoAdPlayer.getAdProgress();
    }

    /**
     * Ends the current polling loop without pausing playback; the response handler calls it on
     * release.
     */
    public void unblockProgress() {
        if (progressCondition != null) {
            progressCondition.open();
        }
    }
}
