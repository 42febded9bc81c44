/*
 * Stand-in for the sign-in helper that the game is built with (obfuscated as com.google.a.a.a.a_2;
 * not served). a(...) resolves a failed Play Games connection: a failure that has a resolution starts
 * it for request code 9001; any other shows the error message and reports that nothing is resolving.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class a_2 {
    public static final int RC_SIGN_IN = 9001;

    private a_2() {
    }

    public static boolean a(Activity activity, GoogleApiClient client, ConnectionResult result, String errorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, RC_SIGN_IN);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        new AlertDialog.Builder(activity).setMessage(errorMessage)
                .setNeutralButton(android.R.string.ok, null).create().show();
        return false;
    }
}
