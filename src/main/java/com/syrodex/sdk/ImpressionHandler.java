/*
 * Fires an ad's impression tracker URL once by listening to a VisibilityTracker and submitting a
 * URL fetch to a shared executor when accumulated visible time reaches the threshold.
 */
package com.syrodex.sdk;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;

import java.util.concurrent.ExecutorService;

/**
 * Fires the impression tracker once, after the view has been reported visible
 * for at least 100ms.
 */
public class ImpressionHandler {

  private ImpressionVisibilityListener visibilityListener;

  private boolean fired = false;

  private String trackerUrl;

  private ImpressionHandler(String trackerUrl) {
    this.trackerUrl = trackerUrl;
    visibilityListener = new ImpressionVisibilityListener();
  }

  class ImpressionVisibilityListener implements VisibilityTracker.VisibilityListener {

    long visibleMillis = 0;

    @Override
    public void onVisibilityChanged(boolean isVisible) {
      if (isVisible) {
        // Each visible report adds 150, so the first one already gives 150 >= 100 and fires; any
        // hidden report resets the count to 0.
        visibleMillis += 150L;
      } else {
        visibleMillis = 0;
      }
      if ( visibleMillis >= 100) {
        fireImpression();
      }
    }
  }

  /**
   * Returns null when no tracker is given, so callers must handle a missing handler.
   */
  static ImpressionHandler create(String trackerUrl, VisibilityTracker visibilityTracker) {
	ImpressionHandler handler = null;
    if (visibilityTracker != null) {
      handler = new ImpressionHandler(trackerUrl);
      visibilityTracker.addVisibilityListener(handler.visibilityListener);
    }
    return handler;
  }

  /**
   * Synchronized and guarded by fired, so repeated visible reports cause one submission; fired is
   * set even if submission throws, so no retry happens.
   */
  private synchronized void fireImpression() {
    if (!fired) {
      if(Logger.isWarnEnabled()) Logger.warn("ImpressionHandler","adTracking","Fire impression tracker, " + trackerUrl);
      FetchUrlTask fetchUrlTask = new FetchUrlTask(trackerUrl);
      try{
    	  ExecutorService executor = ExecutorHolder.getInstance().getExecutor();
          executor.submit(fetchUrlTask);
    	  }catch(Exception e){
    		Logger.error("ImpressionHandler","adTracking", "Failed to firing impression tracker, " + e.getMessage() + e.getCause());
    	} 
      fired = true;
    }
  }

}
