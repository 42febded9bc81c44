/*
 * Sends and receives app-local broadcasts tagged with a numeric id, so that a receiver acts only
 * on broadcasts meant for its own ad. Subclasses supply the intent filter, and unregister does
 * nothing unless register ran first.
 */
package com.syrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
  private final long broadcastId;
  
  private Context context;
  
  BaseBroadcastReceiver(long broadcastId) {
    this.broadcastId = broadcastId;
  }
  
  public static void broadcastAction(Context context, long broadcastId, 
      String action) {
    Intent i = new Intent(action);
    i.putExtra("broadcastid", broadcastId);
    LocalBroadcastManager.getInstance(context.getApplicationContext()).
      sendBroadcast(i);
  }
  
  public void register(BroadcastReceiver receiver, Context context) {
    this.context = context;
    LocalBroadcastManager.getInstance(this.context).
      registerReceiver(receiver, getIntentFilter());
  }
  
  public void unregister(BroadcastReceiver receiver) {
    if(context!=null && receiver != null) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
      // Clearing the context makes a second unregister a no-op.
      context = null;
    }
  }
  
  boolean matchesBroadcast(Intent intent) {
    // A broadcast without the id extra reads as -1, so it matches only a receiver built with id
    // -1.
    long requestId = intent.getLongExtra("broadcastid", -1);
    return broadcastId == requestId;
  }
  public abstract IntentFilter getIntentFilter(); 
}
