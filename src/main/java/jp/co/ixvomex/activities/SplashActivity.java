package jp.co.ixvomex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher. It keeps the URL that the app was started with, if any, for MyCocos2dActivity to
 * hand to the game once a scene exists, and opens the game screen.
 */
public class SplashActivity extends Activity {
    /**
     * Static so the value outlives this activity, which finishes at once; MyCocos2dActivity reads
     * it later.
     */
    static String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // Only a launch with a data URI sets it. A plain launch leaves any earlier value in place.
        if (data != null) {
            pendingUrl = data.toString();
        }
        startActivity(new Intent(this, MyCocos2dActivity.class));
        // Finished so that backing out of the game does not return to this screen.
        finish();
    }
}
