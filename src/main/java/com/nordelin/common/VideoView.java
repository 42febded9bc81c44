/*
 * Wraps one MediaPlayer at a time and a TextureView that fills the frame. setVideoURL releases any
 * old player, builds a new one and prepares it asynchronously. The surface is attached right then
 * when the texture is already available, or later in onSurfaceTextureAvailable. The prepared flag
 * gates the playback calls, and each player callback first checks that its player is still the
 * current one, so events from a released player are dropped.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.nordelin.ads.ErrorCode;

/**
 * A ViewGroup that plays one video with the platform's MediaPlayer and shows it on a TextureView.
 * The player is prepared as soon as the URL is set; the picture joins it when the surface is ready.
 * Calls that need a prepared player do nothing before onPrepared.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public interface VideoViewListener {
        void onPrepared();

        void onCompletion();

        void onAvailable();

        void onError();
    }

    private final TextureView textureView;
    private VideoViewListener listener;
    private MediaPlayer mediaPlayer;
    /**
     * Kept across players so that a new URL can reuse the surface already on screen; null while
     * the texture is not available.
     */
    private Surface surface;
    /**
     * True only from the current player's onPrepared until stopPlayback, because a MediaPlayer
     * used before preparation is in an illegal state.
     */
    private boolean prepared;

    public VideoView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setVideoURL(String url) {
        // Releasing first clears mediaPlayer and prepared, so no control acts on the old URL's
        // player while the new one prepares.
        stopPlayback();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player released by stopPlayback no longer equals mediaPlayer, so its late
                // callbacks are ignored.
                if (mp == mediaPlayer) {
                    prepared = true;
                    if (listener != null) {
                        listener.onPrepared();
                    }
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also fire
                // OnCompletion for it.
                return true;
            }
        });
        try {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource can throw for a bad URL or state; the listener then hears onError,
            // just as for an asynchronous failure.
            Log.e(ErrorCode.UNSPECIFIED, e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        // Volume may be set before preparation; it needs only a player.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /**
     * Releases the player; a later setVideoURL prepares a new one.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // The field is cleared before release, so callbacks that arrive for this player fail
            // the identity check.
            mediaPlayer = null;
            prepared = false;
            player.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        if (listener != null) {
            listener.onAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; our own Surface
        // wrapper is released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
