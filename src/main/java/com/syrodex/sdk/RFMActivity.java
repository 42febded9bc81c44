/*
 * Full-screen activity that shows an interstitial or native ad. It reads the creative type and ad
 * key from the launching intent and fetches the read-only ad state from AdManager. It then builds
 * a layout with a full-size centered container, picks an AdImplementation by creative type, adds
 * its view and calls load, then show. Without a matching implementation, or without an ad state
 * for a non-native type, the activity finishes itself; onDestroy detaches the view and destroys
 * the implementation.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.ui.mediator.AdImplementation;
import com.syrodex.sdk.ui.mediator.MraidImplementation;
import com.syrodex.sdk.ui.mediator.VastImplementation;
import com.syrodex.sdk.vast.views.RFMNativeMediaView;

public class RFMActivity extends Activity
{
	public static final String INTENT_KEY_MEDIATION_TYPE = "creativeType";
	public static final String INTENT_KEY_ADKEY = "adkey";
	
	private AdImplementation adImplementation;
	private String creativeType;
	private final String logTag = "RFMActivity";
	private AdState.AdStateRO adState;
	private int adKey;
	private View adView;
	private FrameLayout container;
	
	private int layoutId = 100;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The wrapped context becomes this activity's base context.
		super.attachBaseContext(SdkContextWrapper.wrap(newBase));
	}
	
 	@SuppressLint("InlinedApi")
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
  
    Intent intent = getIntent();
		creativeType = intent.getStringExtra(INTENT_KEY_MEDIATION_TYPE);
    // A missing creative type defaults to MRAID and a missing ad key to -1.
    if(creativeType == null) creativeType = "MRAID";
		adKey = intent.getIntExtra(INTENT_KEY_ADKEY,-1);
		adState = AdManager.getInstance().getAdState(adKey);
		// Native ads may run without an ad state, since RFMNativeMediaView is built with no state.
		if(adState == null && !creativeType.equalsIgnoreCase("native")) {
		  if(Logger.isDebugEnabled())
		    Logger.debug(logTag,"adRequestStatus", "AdState not available available ");
		  // finish() does not stop onCreate: it returns, so no layout or ad view is built without a state.
		  finish();
		  return;
		}
		
		//Add main container for layout
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT ,
        RelativeLayout.LayoutParams.MATCH_PARENT );
    
		RelativeLayout rl = new RelativeLayout(this);
		rl.setId(layoutId);
		
		container = new FrameLayout(this);
    FrameLayout.LayoutParams flp = 
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    container.setLayoutParams(flp);
    
    rl.addView(container);
    
    // The container fills the whole root, so the ad view takes the full content area of the
    // activity.
    setContentView(rl,rlp);
   
    adView = createAdView(); 
    
    if(adView != null){
     // Make the ad view visible.
     adView.setVisibility(View.VISIBLE);
     container.addView(adView);
     
    }
    loadAndShow();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The view is detached first, then the implementation is destroyed; exceptions from
		// destroy are only printed in debug mode.
		if(container != null && adView != null){
		  container.removeView(adView);
		}
		try{
		  if(adImplementation!= null)
		    adImplementation.destroy();
		}catch(Exception e){
			if(Logger.isDebugEnabled())
			  e.printStackTrace();
		}
	}

  /*
   * Swallows the back key while the ad implementation does not allow it.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    // adImplementation is null when onCreate finished the activity for want of an ad state.
    if(keyCode == KeyEvent.KEYCODE_BACK && adImplementation != null &&
        !adImplementation.allowBackPress()) {
      // Returning true consumes the back key, so the activity stays open.
      handled = true;
      Logger.warn(logTag, "RFMActivity", "Cancel Back press");
    }
    else handled = super.onKeyDown(keyCode, event);
    return handled;
  }
	
	private View createAdView(){
		View view = null;
		// Creative types match case-insensitively against vast2, MRAID or native; any other value
		// leaves adImplementation null.
		if(creativeType.equalsIgnoreCase("vast2")){
			adImplementation = new VastImplementation(this,adState, getIntent().getExtras());
			view = adImplementation.createAdView();
		} else if (creativeType.equalsIgnoreCase("MRAID")){
      // Only MRAID also receives the forensics touch gesture that AdManager holds for this ad key.
      adImplementation = new MraidImplementation(this,adState, AdManager.getInstance().getForensicsTouchGesture(adKey),
          true, getIntent().getExtras());
			view = adImplementation.createAdView();
		} else if (creativeType.equalsIgnoreCase("native")){
      adImplementation = new RFMNativeMediaView(this, null, getIntent().getExtras());
      view = adImplementation.createAdView();
		}
		return view;
	}

	private void loadAndShow(){
		if(adImplementation != null){
		  // load runs before show; with no implementation, the activity is finished right after
		  // its layout was set.
		  adImplementation.load();
		  adImplementation.show();
		} else {
		  if(Logger.isWarnEnabled())
		    Logger.warn(logTag,"adRequest","Failed to show interstitial, missing ad implementation for mediation type " + creativeType);
		  finish();
		}
	}
}
