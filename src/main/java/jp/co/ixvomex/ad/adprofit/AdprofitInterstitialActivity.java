/*
 * Shows a full-screen interstitial in one of three layouts, chosen in onCreate from the shared
 * Adprofit.AdprofitInterstitial.current object. The offline page with a store link is used when
 * there is no such object or it holds neither view, the icons layout when it has a fallback view,
 * and the rectangle layout otherwise. The ad view, when present, is moved into the adParent
 * container, and the shared object is flagged open there and flagged closed again in finish. All
 * orientation-dependent visibility and view placement goes through updateLayoutForOrientation,
 * which runs at creation and on each configuration change and finds views by resource name.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.co.ixvomex.ad.util.MyHelpers;

public class AdprofitInterstitialActivity extends Activity {
	
	/**
	 * Target of the store button; it is only assigned on the offline path, so on the icons and
	 * rectangle layouts onClickProApps does nothing.
	 */
	private String storeUrl;
	
	// 1: rectangle
	// 0: icons
	// 2: offline
	private int layoutType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// This branch returns early, so on the offline page the window is not made full screen and
		// the open flag is never set.
		if (Adprofit.AdprofitInterstitial.current == null || 
				(Adprofit.AdprofitInterstitial.current.adView == null && 
				 Adprofit.AdprofitInterstitial.current.fallbackView == null)) {
			
			// display the publisher's free apps
			layoutType = 2;
			setContentView(getResources().getIdentifier("adprofit_interstitial_offline", "layout", getPackageName()));
			// The intent extra takes precedence; without it a fixed store search URL is used.
			this.storeUrl = getIntent().getStringExtra("storeUrl");
			if (this.storeUrl == null) {
				this.storeUrl = "market://search?q=pub:Sample%20Apps";
			}
			updateLayoutForOrientation(getResources().getConfiguration().orientation);
			return;
		}
		
		// A fallback view takes precedence, so with both views present the icons layout (0) is
		// still chosen.
		layoutType = (Adprofit.AdprofitInterstitial.current.fallbackView != null ? 0 : 1);
		setContentView(getResources().getIdentifier(layoutType == 0 
				? "adprofit_interstitial_icons" 
				: "adprofit_interstitial_rectangle", 
				"layout", getPackageName()));
		
		final View view = Adprofit.AdprofitInterstitial.current.adView;
				
		FrameLayout adContainer = (FrameLayout)findViewById(getResources().getIdentifier("adParent", "id", getPackageName()));
		if (view != null) {
			// A view can have only one parent, so an ad view still attached elsewhere ends the
			// activity instead; finish also clears the open flag.
			if (view.getParent() != null) {
				this.finish();
				return;
			}
			adContainer.addView(view);
		}

		// Set only after the ad view is placed; finish is the matching place where it is cleared.
		Adprofit.AdprofitInterstitial.current.setAdOpen(true);
				
		// 全画面指定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
		updateLayoutForOrientation(getResources().getConfiguration().orientation);
    }
    
    public void onClickClose(View view) {
		finish();
    }
    
    public void onClickProApps(View view) {
    	if (this.storeUrl != null) {
    		try {
    			// A failure to start the viewer, such as no app handling the URL, is only logged
    			// so the interstitial stays open.
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.storeUrl)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
	@Override
	public void finish() {
		// The shared object may already be gone, so the flag is cleared only when it still exists.
		if (Adprofit.AdprofitInterstitial.current != null) {
			Adprofit.AdprofitInterstitial.current.setAdOpen(false);
		}
				
		super.finish();
	}
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
        switch (keyCode) {
        // Back closes through finish so the open flag is cleared, and the key is reported as
        // handled by returning true.
        case KeyEvent.KEYCODE_BACK:
    		finish();
            break;
        default:
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    }
    
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
	
    @Override
    public void onPause() {
    	super.onPause();
    }
   
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies visibility and icon placement for the new orientation without recreating the
		// content.
		updateLayoutForOrientation(newConfig.orientation);
	}
	
    private void updateLayoutForOrientation(int orientation) {
    
    	// Rectangle layout: landscape shows the two side columns and spreads the four icons over
    	// them, portrait shows the bottom row and gathers the icons back into it.
    	if (layoutType == 1) {
	    	String idsForPortrait[] = {"iconAdParentLeft", "right"};
	    	String idsForLandscape[] = {"bottom", "iconAdParent", "btnClose"};
		   	String idsForChild[] = {"iconAd1", "iconAd2", "iconAd3", "iconAd4"};
	    	
	    	if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    		for (int i = 0; i < idsForPortrait.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForPortrait[i], "id", getPackageName()));
	        		if (view == null) continue;
	        		// A view that is already visible means the landscape arrangement is in place,
	        		// so the whole method returns instead of moving the icons again.
	        		if (view.getVisibility() == View.VISIBLE) return;
	        		view.setVisibility(View.VISIBLE);
	    		}
	
	    		for (int i = 0; i < idsForLandscape.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForLandscape[i], "id", getPackageName()));
	        		if (view == null) continue;
	        		view.setVisibility(View.GONE);
	    		}
	
	    		LinearLayout parentLeft = (LinearLayout)findViewById(getResources().getIdentifier(
	    				"iconAdParentLeft", "id", getPackageName()));
	   
	    		LinearLayout parentRight = (LinearLayout)findViewById(getResources().getIdentifier(
	    				"iconAdParentRight", "id", getPackageName()));
		
	    		int componentCount = 0;
	    		LinearLayout currentParent = parentLeft;
	    		
	    		DisplayMetrics metrics = new DisplayMetrics(); 
	    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    		
	    		for (int i = 0; i < idsForChild.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForChild[i], "id", getPackageName()));
	        		// The counter runs 1 to 4 and is bumped before the null check, so each id
	        		// keeps its slot: iconAd1 and iconAd2 go to the left column, iconAd3 and
	        		// iconAd4 to iconAdParentRight.
	        		if (++componentCount >= 3) {
	        			// change parent if needed
	        			currentParent = parentRight;
	        		}
	        		if (view == null || currentParent == null) continue;
	        		ViewGroup parent = (ViewGroup)view.getParent();
	        		parent.removeView(view);
	        		currentParent.addView(view);
	        		// The first icon in each column (slots 1 and 3) gets an 8-unit bottom margin
	        		// scaled by scaledDensity, e.g. 16 px at a scaledDensity of 2.0.
	        		if (componentCount == 1 || componentCount == 3) {
		        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		        		lp.bottomMargin = (int)(8 * metrics.scaledDensity); 
		        		view.setLayoutParams(lp);
	        		}
	    		}
	    	} else {
	    		for (int i = 0; i < idsForPortrait.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForPortrait[i], "id", getPackageName()));
	        		if (view == null) continue;
	        		// Already hidden means the portrait arrangement is in place, so nothing more
	        		// is done.
	        		if (view.getVisibility() == View.GONE) return;
	        		view.setVisibility(View.GONE);
	    		}
	
	    		for (int i = 0; i < idsForLandscape.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForLandscape[i], "id", getPackageName()));
	        		if (view == null) continue;
	        		view.setVisibility(View.VISIBLE);
	    		}

	    		LinearLayout parent = (LinearLayout)findViewById(getResources().getIdentifier(
	    				"iconAdParent", "id", getPackageName()));
	   
	    		// Starts at -1 so the first increment gives 0; slots 0 and 2 are iconAd1 and
	    		// iconAd3, whose landscape margins are reset to 0 here.
	    		int componentCount = -1;
	    		
	    		for (int i = 0; i < idsForChild.length; i++) {
	        		View view = findViewById(getResources().getIdentifier(
	        				idsForChild[i], "id", getPackageName()));
	        		componentCount++;
	        		if (view == null || parent == null) continue;
	        		ViewGroup curParent = (ViewGroup)view.getParent();
	        		curParent.removeView(view);
	        		parent.addView(view);
	        		if (componentCount == 0 || componentCount == 2) {
		        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		        		lp.bottomMargin = 0;
		        		view.setLayoutParams(lp);
	        		}
	    		}
	    	}
    	} else if (layoutType == 0) {
			// Icons layout: only the title and close-button variants are swapped; landscape shows
			// the landscape set and hides the portrait set, and portrait does the reverse.
			String idsForPortrait[] = {"titlePortrait", "titlexPortrait", "closeButtonPortrait"};
			String idsForLandscape[] = {"titleLandscape", "titlexLandscape", "closeButtonLandscape"};
			    	
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	for (int i = 0; i < idsForPortrait.length; i++) {
		    		View view = findViewById(getResources().getIdentifier(idsForPortrait[i], "id", getPackageName()));
		    		if (view == null) continue;
		    		// If a view to be hidden is already gone, this orientation is already applied
		    		// and the method returns.
		    		if (view.getVisibility() == View.GONE) return;
		    		view.setVisibility(View.GONE);
		    	}
		    	for (int i = 0; i < idsForLandscape.length; i++) {
		    		View view = findViewById(getResources().getIdentifier(idsForLandscape[i], "id", getPackageName()));
		    		if (view == null) continue;
		    		view.setVisibility(View.VISIBLE);
		    	}
			} else {
		    	for (int i = 0; i < idsForLandscape.length; i++) {
		    		View view = findViewById(getResources().getIdentifier(idsForLandscape[i], "id", getPackageName()));
		    		if (view == null) continue;
		    		if (view.getVisibility() == View.GONE) return;
		    		view.setVisibility(View.GONE);
		    	}
		    	for (int i = 0; i < idsForPortrait.length; i++) {
		    		View view = findViewById(getResources().getIdentifier(idsForPortrait[i], "id", getPackageName()));
		    		if (view == null) continue;
		    		view.setVisibility(View.VISIBLE);
		    	}
			}
    	} else if (layoutType == 2) {
    		String idsContentsTag[] = {"contents_l_en", "contents_l_ja", "contents_p_en", "contents_p_ja"};
    		// Compares whole locale strings, so only ja_JP counts as Japanese; ja without a
    		// country, or en_US, selects the English panel.
    		boolean isJp = Locale.JAPAN.toString()
    			.equals(Locale.getDefault().toString());
    		int index;
    		
			// Index into idsContentsTag: landscape picks 0 (English) or 1 (Japanese), portrait
			// picks 2 or 3.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				index = (isJp ? 1 : 0); 
			}
			else {
				index = (isJp ? 3 : 2); 
			}
    		
	    	// All four panels are hidden first, so at most the chosen one is visible afterwards.
	    	for (int i = 0; i < idsContentsTag.length; i++) {
	    		View view = findViewById(getResources().getIdentifier(idsContentsTag[i], "id", getPackageName()));
	    		if (view == null) continue;
	    		view.setVisibility(View.GONE);
	    	}
	    	View contentsTag = findViewById(getResources().getIdentifier(idsContentsTag[index], "id", getPackageName()));
	    	if (contentsTag != null)
	    		contentsTag.setVisibility(View.VISIBLE);
    	}
    }

    @Override
    public void onDestroy() {
    	// The decor view is passed to the helper before the superclass teardown runs.
    	MyHelpers.cleanupView(getWindow().getDecorView());
        super.onDestroy();
    }

    @Override
    public void finalize() throws Throwable {
    	super.finalize();
    }
}
