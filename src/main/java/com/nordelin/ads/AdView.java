/*
 * A FrameLayout that plays one video ad and lays its own controls over the video: a play overlay,
 * an end-credit image, link text, and close, replay and sound buttons, plus an equalizer. The
 * listener constructor builds every child and calls startAd once the listener is ready. startAd
 * loads the ad configuration, sets the media URL and starts ViewabilityPoller, which posts
 * updatePlayback about every 100 ms. updatePlayback plays or pauses as the view's centre enters or
 * leaves the screen and reports VAST progress events. VideoView callbacks set the sound state,
 * show the end-of-ad controls or report errors, and reset clears adConfiguration so that startAd
 * can load again.
 */
package com.nordelin.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastEventState;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.SpriteImageLoader;
import com.nordelin.common.SpriteImageView;
import com.nordelin.common.VideoView;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Strings;
import com.nordelin.common.util.Views;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AdView extends FrameLayout implements VideoView.VideoViewListener {

    // Listeners

    private final class VideoClickListener implements View.OnClickListener {

        private VideoClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");
            // A click on the video is passed on only while the listener reports ready; otherwise
            // it is dropped.
            if (listener.isReady()) {
                listener.onClick();
            }
        }
    }

    private final class ClickThroughListener implements View.OnClickListener {

        private ClickThroughListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");
            // Attached to the link text, so this is the click-through; it is also dropped until
            // the listener is ready.
            if (listener.isReady()) {
                listener.onClickThrough();
            }
        }
    }

    private final class CloseClickListener implements View.OnClickListener {

        private CloseClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");
            close();
        }
    }

    private final class ReplayClickListener implements View.OnClickListener {

        private ReplayClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");

            // Does nothing while the video plays, so a tap during playback is ignored. Rewinding
            // the VAST ad and setting its state to IMPRESSION lets the compareStateNext checks in
            // updatePlayback report start and the quartiles again on the replay.
            if (videoView != null && !videoView.isPlaying()) {
                videoView.pause();
                videoView.seekTo(0);
                videoView.start();
                adConfiguration.getVastAd().rewind();
                adConfiguration.getVastAd().setVastEventState(VastEventState.IMPRESSION);
                listener.onReplay();
                showPlaybackControls();
            }
        }
    }

    private final class UnmuteClickListener implements View.OnClickListener {

        private UnmuteClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");
            // Attached to soundOffButton, which is the button shown while muted.
            unmute();
        }
    }

    private final class MuteClickListener implements View.OnClickListener {

        private MuteClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Log.d(toString() + ": onClick");
            // Attached to soundOnButton, which is the button shown while sound is on.
            mute();
        }
    }

    /**
     * Gives colors, sizes, feature flags and readiness, and receives every playback event. It is
     * set only by the listener constructor and stays null after the XML constructors.
     */
    private AdViewListener listener;

    /**
     * Non-null from a successful startAd until the next reset. startAd loads only while it is
     * null, so it also marks whether an ad is loaded.
     */
    private AdConfiguration adConfiguration;

    private Context context;

    /**
     * While true, hideLinkText hides the link text; while false the text stays up once shown. The
     * listener constructor sets it to true.
     */
    private boolean linkTextHidden;

    /**
     * Gates hideCloseButton in the same way; showCloseButton ignores it.
     */
    private boolean closeButtonHidden;

    // Controls

    private VideoView videoView;

    /**
     * Shown while sound is on; tapping it mutes.
     */
    private ImageView soundOnButton;

    private ImageView soundOffButton;

    private ImageView closeButton;

    private ImageView replayButton;

    private TextView linkText;

    /**
     * Null when the listener asks for the equalizer to be hidden, so every use checks for null.
     */
    private SpriteImageView equalizer;

    /**
     * Full-size overlay shown before playback when autoplay is off, and again after completion. A
     * tap acts like replay.
     */
    private ImageView playButton;

    /**
     * Full-size overlay that shows only after completion, and only when the ad gives an end-credit
     * image URL.
     */
    private ImageView endCreditImage;

    private final ViewabilityPoller poller = new ViewabilityPoller(this);

    /**
     * Chooses which sound button showPlaybackControls reveals. mute and unmute set it.
     */
    private boolean soundOn;

    /**
     * The viewability that updatePlayback saw last; only a change from it triggers play or pause.
     * reset and onPrepared set it back to false.
     */
    private boolean viewable;

    public AdView(Context context) {
        super(context);
        // Only the listener constructor builds the child views, so this constructor refuses to
        // create a view.
        throw new AndroidRuntimeException("Default constructor cannot use.");
    }

    /**
     * The XML constructors leave the listener and child views unset, so such a view ignores
     * window visibility and detach.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Children draw in the order they are added: the video at the bottom, then the play overlay,
     * end-credit image, link text, close, replay and sound buttons, and the equalizer on top.
     */
    public AdView(AdViewListener listener, Context context) {
        super(context);
        this.context = context;
        this.listener = listener;
        viewable = false;
        linkTextHidden = true;
        closeButtonHidden = true;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setBackgroundColor(listener.getBackgroundColor());
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        videoView = createVideoView();
        addView(videoView, getSpacedFrameLayoutParams());

        // create the overlay controls

        playButton = createVideoControlButton(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER, "http://cdn.videoads.example/ui/uvat-2.x/play.png");
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playButton.setOnClickListener(new ReplayClickListener());

        endCreditImage = createVideoControlButton(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER, null);

        linkText = createLinkText(context);

        // A size in dp; createControlButton adds 5 and scales by the screen density.
        int baseControlSize = listener.getBaseControlSize();

        closeButton = createControlButton(baseControlSize, baseControlSize, Gravity.TOP | Gravity.END, "http://cdn.videoads.example/ui/uvat-2.x/close.png");
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new CloseClickListener());
        addView(closeButton);

        replayButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/replay.png");
        // When replay is off the button is still created but never added, so the setVisibility
        // calls made on it elsewhere change nothing on screen.
        if (listener.isReplayButtonEnabled()) {
            replayButton.setVisibility(View.INVISIBLE);
            replayButton.setOnClickListener(new ReplayClickListener());
            addView(replayButton);
        }

        soundOnButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/soundon.png");
        soundOffButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/soundoff.png");

        // The same holds for the two sound buttons when the sound button is off.
        if (listener.isSoundButtonEnabled()) {
            soundOnButton.setVisibility(View.INVISIBLE);
            soundOnButton.setOnClickListener(new MuteClickListener());
            addView(soundOnButton);
            soundOffButton.setVisibility(View.INVISIBLE);
            soundOffButton.setOnClickListener(new UnmuteClickListener());
            addView(soundOffButton);
        }

        if (!listener.isEqualizerHidden()) {
            equalizer = createEqualizer();
        }

        // If the listener has no ad yet, startAd must be called later.
        if (listener.isReady()) {
            startAd();
        }
    }

    public boolean isCloseButtonHidden() {
        return closeButtonHidden;
    }

    public void setCloseButtonHidden(boolean closeButtonHidden) {
        this.closeButtonHidden = closeButtonHidden;
    }

    public boolean isLinkTextHidden() {
        return linkTextHidden;
    }

    public void setLinkTextHidden(boolean linkTextHidden) {
        this.linkTextHidden = linkTextHidden;
    }

    public void startAd() {
        Log.d(toString() + ": startAd");
        // Loads at most once per cycle: only before the first load or after a reset, and only when
        // the listener is ready.
        if (listener.isReady() && adConfiguration == null) {

            try {
                adConfiguration = listener.getAdConfiguration();

                videoView.setVideoURL(adConfiguration.getVastAd().getBestMediaFileUrl());

                if (!Strings.isNullOrEmpty(adConfiguration.getVastAd().getEndCreditImageUrl())) {
                    AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, endCreditImage), adConfiguration.getVastAd().getEndCreditImageUrl());
                }

                if (!Strings.isNullOrEmpty(adConfiguration.getVastAd().getLinkText())) {
                    linkText.setText(adConfiguration.getVastAd().getLinkText());
                }

                // Starting playback is left to updatePlayback on the next visible poll, not done
                // here.
                poller.start();
                if (!listener.isAutoPlayEnabled()) {
                    playButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any failure in loading goes through handleError, which resets the view and
                // reports UNSPECIFIED.
                handleError(ErrorCode.UNSPECIFIED, e);
            }

        }
    }

    /**
     * Playback is stopped and the view reset before it leaves its parent, so the listener's
     * onClose sees a stopped view.
     */
    public void close() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        reset();
        Views.removeFromParent(this);
        listener.onClose();
    }

    public void reset() {
        Log.d(toString() + ": reset");
        // Stopping the poller first means no new updatePlayback posts are queued. Clearing
        // adConfiguration below lets startAd load again.
        poller.stop();
        videoView.stopPlayback();
        viewable = false;
        adConfiguration = null;
    }

    /**
     * t is null when the VideoView reports an error through onError.
     */
    private void handleError(ErrorCode errorCode, Throwable t) {
        Log.e(errorCode, t);
        reset();
        listener.onFailedToPlayAd(errorCode);
    }

    /**
     * Runs on the handler's thread for every poll. It first acts on a change in viewability, then
     * reports progress while the video plays.
     */
    private void updatePlayback() {
        if (listener.isReady()) {
            boolean currentViewable = getViewability();

            if (currentViewable != viewable) {
                if (currentViewable) {

                    viewable = true;
                    if (adConfiguration != null && adConfiguration.getVastAd() != null) {
                        // Playback is started only while compareStateNext(COMPLETE) holds. Without
                        // autoplay the video is started and paused at once, so it stays paused
                        // until a tap. inView is reported in both cases.
                        if (adConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                            if (listener.isAutoPlayEnabled()) {
                                play();
                            } else {
                                videoView.start();
                                videoView.pause();
                            }
                        }
                        adConfiguration.getVastAd().inView();
                    }
                } else {

                    viewable = false;

                    if (adConfiguration != null && adConfiguration.getVastAd() != null) {
                        // Leaving the screen pauses the video and reports outView, but only when
                        // an ad is loaded.
                        pause();
                        adConfiguration.getVastAd().outView();
                    }
                }
            }

            if (videoView != null && videoView.isPlaying()) {
                float duration = videoView.getDuration();
                float currentPosition = videoView.getCurrentPosition();
                // For example, position 8000 of duration 30000 gives 0.267, which passes the
                // first-quartile check if that is the next state.
                float percentElapsed = currentPosition / duration;
                adConfiguration.getVastAd().setCurrentTime(currentPosition);

                // The skip offset is handled once; handleSkipOffset sets wasThroughSkipOffset so
                // that later polls skip this.
                if (!adConfiguration.getVastAd().wasThroughSkipOffset() && currentPosition > adConfiguration.getVastAd().getSkipOffset()) {
                    handleSkipOffset();
                }

                // The else-if chain reports at most one event per poll, so if a seek passes
                // several thresholds at once they are reported in order on later polls. START also
                // needs the position past 1000 and sends the impressions with it.
                if (adConfiguration.getVastAd().compareStateNext(VastEventState.START) && currentPosition > 1000) {
                    adConfiguration.getVastAd().impressions();
                    adConfiguration.getVastAd().start();
                    listener.onStart();
                } else if (adConfiguration.getVastAd().compareStateNext(VastEventState.FIRST_QUARTILE) && percentElapsed > 0.25) {
                    adConfiguration.getVastAd().firstQuartile();
                    listener.onFirstQuartile();
                } else if (adConfiguration.getVastAd().compareStateNext(VastEventState.MIDPOINT) && percentElapsed > 0.50) {
                    adConfiguration.getVastAd().midpoint();
                    listener.onMidpoint();
                } else if (adConfiguration.getVastAd().compareStateNext(VastEventState.THIRD_QUARTILE) && percentElapsed > 0.75) {
                    adConfiguration.getVastAd().thirdQuartile();
                    listener.onThirdQuartile();
                }
            }
        }

    }

    /**
     * Shows the playback controls even when the video is already playing. A position past 0 is
     * reported to the VAST ad as a resume, not a fresh start.
     */
    public void play() {
        showPlaybackControls();
        if (videoView != null && !videoView.isPlaying()) {
            if (videoView.getCurrentPosition() > 0) {
                adConfiguration.getVastAd().resume();
            }

            videoView.start();

            if (listener != null) {
                listener.onPlaying();
            }
        }
    }

    public void pause() {
        // Only pauses a playing video, so the VAST pause is not reported twice.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            adConfiguration.getVastAd().pause();
        }
    }

    public void unmute() {
        soundOffButton.setVisibility(View.INVISIBLE);
        soundOnButton.setVisibility(View.VISIBLE);
        // Volume 1 is full level for both channels; mute sets 0, 0.
        videoView.setVolume(1, 1);
        adConfiguration.getVastAd().unmute();
        listener.onUnmute();
        soundOn = true;
    }

    public void mute() {
        soundOffButton.setVisibility(View.VISIBLE);
        soundOnButton.setVisibility(View.INVISIBLE);
        videoView.setVolume(0, 0);
        adConfiguration.getVastAd().mute();
        listener.onMute();
        soundOn = false;
    }

    @Override
    public void onPrepared() {
        // The placement's sound setting decides the start state and sets the matching sound
        // button.
        Log.d(toString() + ": onPreapared");
        if (listener.isReady()) {

            if (adConfiguration.getPlacementInfo().isSoundEnabled()) {
                unmute();
            } else {
                mute();
            }
            // getCurrentTime holds the last position that updatePlayback stored, so a prepared
            // video resumes where tracking left off.
            videoView.seekTo((int) adConfiguration.getVastAd().getCurrentTime());

            // Forcing false makes a view that is already visible count as a new change, so the
            // call below starts playback.
            viewable = false;
            updatePlayback();

        }
    }

    @Override
    public void onCompletion() {
        Log.d(toString() + ": onCompletion");
        // COMPLETE is reported only if it is the next state, so a second completion after a replay
        // that stopped early does not report it again.
        if (adConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
            adConfiguration.getVastAd().complete();
        }
        listener.onCompletion();

        // Switches to the end-of-ad state: replay and play overlays up, sound buttons hidden.
        replayButton.setVisibility(View.VISIBLE);
        soundOffButton.setVisibility(View.INVISIBLE);
        soundOnButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);

        if (equalizer != null) {
            equalizer.hide();
        }

        if (adConfiguration.getVastAd() != null) {
            if (!Strings.isNullOrEmpty(adConfiguration.getVastAd().getEndCreditImageUrl())) {
                endCreditImage.setVisibility(View.VISIBLE);
            }

            if (!Strings.isNullOrEmpty(adConfiguration.getVastAd().getLinkText())) {
                showLinkText();
            }
        }

        // Runs even when the skip offset was passed earlier, so the close button and
        // onThroughSkipOffset can come a second time at the end.
        handleSkipOffset();
    }

    @Override
    public void onAvailable() {
        Log.d(toString() + ": onAvailable");
    }

    @Override
    public void onError() {
        Log.d(toString() + ": onError");
        handleError(ErrorCode.UNSPECIFIED, null);
    }

    private void handleSkipOffset() {
        // A negative placement skip offset, such as -1, keeps the close button hidden. The offset
        // is still marked as passed, so updatePlayback stops checking it.
        if (adConfiguration.getPlacementInfo().getSkipOffset() >= 0) {
            showCloseButton();
            listener.onThroughSkipOffset();
        }

        adConfiguration.getVastAd().setWasThroughSkipOffset(true);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(toString() + ": onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Views built by the XML constructors have no listener and ignore this event.
        if (listener == null) return;
        if (visibility == View.VISIBLE) {
            listener.onAdViewVisible();
        } else {
            // Any visibility other than VISIBLE resets the view, so playback needs a new startAd
            // once the window shows again.
            reset();
            listener.onAdViewInvisible();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener == null) return;
        reset();
        listener.onAdViewInvisible();
    }

    /**
     * Hides the end-of-ad overlays and shows the sound button that matches soundOn. The link text
     * hides only while linkTextHidden is true.
     */
    private void showPlaybackControls() {

        replayButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);

        if (equalizer != null) {
            equalizer.show();
        }

        if (endCreditImage != null) {
            endCreditImage.setVisibility(View.INVISIBLE);
        }

        if (linkText != null) {
            hideLinkText();
        }

        if (soundOn) {
            soundOnButton.setVisibility(View.VISIBLE);
        } else {
            soundOffButton.setVisibility(View.VISIBLE);
        }
    }

    private FrameLayout.LayoutParams getSpacedFrameLayoutParams() {
        return getSpacedFrameLayoutParams(0, 0, 0, 0);
    }

    /**
     * Margins are given in dp and scaled by density; for example, left 8 at density 2.0 gives 16
     * px. Note the argument order top, right, bottom, left, which differs from setMargins.
     */
    private FrameLayout.LayoutParams getSpacedFrameLayoutParams(int top, int right, int bottom, int left) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        float density = dm.density;
        int marginLeft = (int) (left * density);
        int marginRight = (int) (right * density);
        int marginTop = (int) (top * density);
        int marginBottom = (int) (bottom * density);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.gravity = Gravity.CENTER;

        return params;
    }

    private VideoView createVideoView() {
        // Also assigns the field, which the constructor then assigns again from the return value.
        videoView = new VideoView(context);
        videoView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        videoView.setVideoViewListener(this);

        // When click actions are disabled the video gets no click listener at all.
        if (!listener.isClickActionDisabled()) {
            videoView.setOnClickListener(new VideoClickListener());
        }

        return videoView;
    }

    // Full-size overlay image, added hidden; the image is only loaded when a URL is given
    private ImageView createVideoControlButton(int width, int height, int gravity, String imageUrl) {
        ImageView imageView = new ImageView(context);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = gravity;
        addView(imageView, layoutParams);

        // With a null URL, as for the end-credit image, the image is loaded later by startAd.
        if (imageUrl != null) {
            AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, imageView), imageUrl);
        }
        return imageView;
    }

    /**
     * Unlike hideLinkText, this ignores linkTextHidden.
     */
    public void showLinkText() {
        if (linkText != null) {
            linkText.setVisibility(View.VISIBLE);
        }
    }

    public void hideLinkText() {
        if (linkTextHidden && linkText != null) {
            linkText.setVisibility(View.INVISIBLE);
        }
    }

    private TextView createLinkText(Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // 5 dp of padding, doubled on the sides; at density 3.0 that is 15 px vertically and 30 px
        // horizontally.
        int padding = (int) Math.floor(5 * density);
        TextView linkText = new TextView(context);

        linkText.setId(new SecureRandom().nextInt());

        linkText.setTextColor(Color.WHITE);
        linkText.setTextSize(12);
        linkText.setPadding(2 * padding, padding, 2 * padding, padding);
        linkText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        linkText.setVisibility(View.INVISIBLE);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Black at alpha 128 of 255, about half transparent, behind white text.
        shape.setColor(Color.argb(128, 0, 0, 0));
        shape.setStroke(1, Color.WHITE);
        shape.setCornerRadius(7.5f);

        linkText.setBackgroundDrawable(shape);
        linkText.setOnClickListener(new ClickThroughListener());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(padding, padding, padding, padding);

        addView(linkText, layoutParams);

        return linkText;
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        // Only hides while closeButtonHidden is true; otherwise the button stays up once shown.
        if (closeButtonHidden) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    private SpriteImageView createEqualizer() {
        SpriteImageView imageView = new SpriteImageView(context);
        imageView.setSpriteSheetConfig(8, 200, 100);

        SpriteImageLoader spriteLoader = new SpriteImageLoader(imageView);
        spriteLoader.execute("http://cdn.videoads.example/ui/uvat-2.x/equalizer.png");

        int height = 20;
        int width = 20;

        float density = context.getResources().getDisplayMetrics().density;

        // 20 dp on each side, rounded to pixels; at density 1.5 that is 30 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(width * density), Math.round(height * density));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        addView(imageView, layoutParams);

        return imageView;
    }

    private boolean getViewability() {

        boolean result = false;

        // The view counts only if its window, the view itself and all its ancestors are visible.
        if (getWindowVisibility() == View.VISIBLE && getVisibility() == VISIBLE && isShown()) {

            // The view's context must be an Activity, or this cast throws.
            ViewGroup content = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);

            Point screenDimensions = DeviceUtils.getDeviceDimensions(context);

            int x = 0;
            int y = 0;

            if (content != null) {
                int[] contentCoords = {content.getTop(), content.getLeft()};

                content.getLocationInWindow(contentCoords);

                x = contentCoords[0];
                y = contentCoords[1];
            }

            int[] adCoords = {getTop(), getLeft()};

            getLocationInWindow(adCoords);

            int adX = adCoords[0];
            int adY = adCoords[1];

            int screenWidth = screenDimensions.x;
            int screenHeight = screenDimensions.y;

            int adWidth = getWidth();
            int adHeight = getHeight();

            // The centre of the ad must lie inside the content area and on the screen. Both
            // window positions already include the content's offset.
            if (adY + (adHeight / 2) - y > 0 && adX + (adWidth / 2) - x > 0 && adY + (adHeight / 2) < screenHeight && adX + (adWidth / 2) < screenWidth) {
                result = true;
            }
        }

        return result;
    }

    private ImageView createControlButton(int width, int height, int gravity, String imageUrl) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // The button gets 5 extra dp on each axis for the padding; base size 30 at density 2.0
        // gives a 70 px square with 10 px padding. The caller must add the button itself.
        int buttonWidth = (int) ((width + 5) * density);
        int buttonHeight = (int) ((height + 5) * density);
        int padding = (int) Math.floor(5 * density);
        ImageView imageView = new ImageView(context);

        imageView.setAlpha(1f);

        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.gravity = gravity;
        imageView.setLayoutParams(layoutParams);
        AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, imageView), imageUrl);
        return imageView;
    }

    /**
     * Reads the view through a weak reference and stops itself once that reference has been
     * cleared.
     */
    private final class ViewabilityPoller implements Runnable {

        private WeakReference<AdView> adViewRef;
        /**
         * volatile because run reads it on the poller thread to tell whether it has been replaced.
         */
        private volatile Thread thread = null;
        private Handler handler = null;
        volatile boolean running = false;

        public ViewabilityPoller(AdView adView) {
            this.adViewRef = new WeakReference<AdView>(adView);
        }

        public final void start() {
            if (thread == null) {
                thread = new Thread(this);
            }

            if (handler == null) {
                // Created on the thread that calls start, which must have a Looper; every post
                // runs on that thread.
                handler = new Handler();
            }

            // A Thread can start only once. A second start with the same thread throws, which is
            // ignored, so repeated start calls keep a single poller. After stop clears the thread,
            // a fresh one is made. running is set first, so the new thread sees it when it starts.
            try {
                running = true;
                thread.start();
            } catch (IllegalThreadStateException exception) {
                // no op
            }
        }

        public final void stop() {
            // Clearing thread alone ends the loop at its next check, since run compares it with
            // the current thread.
            running = false;
            thread = null;
        }

        @Override
        public final void run() {
            // This runs on a background thread and only posts updatePlayback to the handler, so
            // all view work stays on the thread that called start. A post can still run once after
            // stop. A thread that a stop and a new start have replaced ends too.
            while (running && thread == Thread.currentThread()) {
                final AdView view = adViewRef.get();
                if (view != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (view != null) {
                                view.updatePlayback();
                            }
                        }
                    });
                } else {
                    stop();
                    break;
                }

                try {
                    // About 100 ms between posts, so updatePlayback runs roughly ten times a
                    // second. An interrupt only cuts one wait short.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // no op
                }
            }
        }
    }
}
