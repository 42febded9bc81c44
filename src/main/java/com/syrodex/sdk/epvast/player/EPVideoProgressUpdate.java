package com.syrodex.sdk.epvast.player;

/**
 * Represents updated with information about the current video progress.
 */
public final class EPVideoProgressUpdate {

    /**
     * Represents the VideoProgressUpdate constant that can be returned before the player is ready
     * to play any content.
     */
    public static final EPVideoProgressUpdate VIDEO_TIME_NOT_READY = new EPVideoProgressUpdate(-1,-1);

    private float currentTime;
    private float duration;

    /**
     * Constructs a progress update with the specified video current time and duration.
     *
     * @param currentTime current video time in milliseconds.
     * @param duration total duration of the video in milliseconds.
     */
    public EPVideoProgressUpdate(long currentTime, long duration) {
        // Milliseconds become seconds here, so the sentinel (-1, -1) is stored as -0.001 seconds
        // for both fields, and 1500 ms becomes 1.5.
        this.currentTime = currentTime / 1000.0f;
        this.duration = duration / 1000.0f;
    }

    /**
     * @return Current video time in seconds.
     */
    public float getCurrentTime() {
        return currentTime;
    }

    /**
     * @return Total duration of the video in seconds.
     */
    public float getDuration() {
        return duration;
    }

    /**
     * equals is overridden but hashCode is not, so equal updates can land in different hash
     * buckets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null) { return false; }
        if (getClass() != o.getClass()) { return false; }
        EPVideoProgressUpdate that = (EPVideoProgressUpdate) o;
        // Comparing raw bits instead of using == makes NaN equal to NaN and tells 0.0 from -0.0,
        // the same rule Float.equals uses.
        if (Float.floatToIntBits(this.currentTime) != Float.floatToIntBits(that.currentTime)) {
            return false;
        }
        if (Float.floatToIntBits(this.duration) != Float.floatToIntBits(that.duration)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [mCurrentTime=" + currentTime + ", mDuration=" + duration + "]";
    }

}
