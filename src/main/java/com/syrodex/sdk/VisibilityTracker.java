package com.syrodex.sdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches how much of a view is on screen (every 100 ms on the main thread) and tells its listeners
 * when the view passes the minimum visible percentage or falls below it.
 */
public class VisibilityTracker {
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private static final long POLL_MILLIS = 100;

    private final View view;
    private final int minVisiblePercent;
    private final List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();
    /**
     * Bound to the main looper because views may only be read on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Boolean visible;
    private boolean running;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            // running is checked after the check, so stop() called from a listener ends the
            // polling.
            if (running) handler.postDelayed(this, POLL_MILLIS);
        }
    };

    private VisibilityTracker(View view, int minVisiblePercent) {
        this.view = view;
        this.minVisiblePercent = minVisiblePercent;
    }

    /** Starts watching view. */
    public static VisibilityTracker create(View view, int minVisiblePercent) {
        VisibilityTracker tracker = new VisibilityTracker(view, minVisiblePercent);
        tracker.running = true;
        tracker.handler.post(tracker.poll);
        return tracker;
    }

    /** The listener is told the view's visibility now (at the next check) and at each change. */
    public void addVisibilityListener(VisibilityListener listener) {
        listeners.add(listener);
        // Resetting visible makes the next check report the current state, so every listener is
        // told it again, not just the new one.
        visible = null;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
        // Clearing the listeners means a check already under way can tell no one after stop.
        listeners.clear();
    }

    private void check() {
        boolean now = false;
        Rect rect = new Rect();
        // long arithmetic keeps large views from overflowing int. A view that is not yet laid out
        // has zero area and counts as not visible.
        long area = (long) view.getWidth() * view.getHeight();
        if (view.isShown() && area > 0 && view.getGlobalVisibleRect(rect)) {
            // For example, a 1000x600 view at 50% gives an area of 600000. A visible rect of
            // 1000x300 gives 300000*100 = 30,000,000, which is at least 600000*50 = 30,000,000, so
            // the view counts as visible.
            now = (long) rect.width() * rect.height() * 100 >= area * minVisiblePercent;
        }
        if (visible == null || visible != now) {
            visible = now;
            // The list is copied, so a listener may add a listener or stop the tracker while being
            // told.
            for (VisibilityListener l : new ArrayList<VisibilityListener>(listeners)) l.onVisibilityChanged(now);
        }
    }
}
