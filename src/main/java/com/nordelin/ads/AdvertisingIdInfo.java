/*
 * Fetches the Google Play services advertising id and limit-ad-tracking flag on a background
 * AsyncTask and hands them to a listener. request answers at once if an id is already held;
 * otherwise it runs the task. If the fetch fails, a random UUID is used and tracking is marked
 * limited. The callback is posted to the handler made in the constructor.
 */
package com.nordelin.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.nordelin.common.AsyncTasks;
import com.nordelin.common.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class AdvertisingIdInfo extends AsyncTask {
    private Context context;

    private String advertisingId;

    private boolean limitAdTracking;

    /**
     * Both status strings are compared only in onPostExecute.
     */
    private static String successStatus = "success";

    private static String failureStatus = "failed";

    private Handler handler;

    AdvertisingIdInfoListener listener;

    public interface AdvertisingIdInfoListener {

          void advertisingIdInfoIsReady(AdvertisingIdInfo info);

    }

    public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
        this.context = context;
        this.listener = listener;
        this.handler = new Handler();
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLAT() {
        return limitAdTracking;
    }

    public void request() {
        // onPostExecute always stores an id, even on failure, so a later request on the same
        // instance answers directly without running the task again.
        if (advertisingId != null) {
            this.listener.advertisingIdInfoIsReady(this);
        } else {
            AsyncTasks.safeExecuteOnExecutor(this, new String[0]);
        }
    }

    private String fetchAdvertisingId() {
        String status;
        try {
            // This blocking call runs in doInBackground, off the main thread; any exception here
            // counts as failure.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            advertisingId = advertisingIdInfo.getId();
            limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
            status = successStatus;
        } catch (Exception exception) {
            Log.e(ErrorCode.UNSPECIFIED, exception);
            status = failureStatus;
        }
        return status;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAdvertisingId();
    }

    @Override
    protected void onPostExecute(Object result) {
        String status = (String) result;

        if (status.equals(failureStatus)) {
            // The fallback is a fresh random UUID with tracking limited, so the listener always
            // gets a non-null id.
            advertisingId = UUID.randomUUID().toString();
            limitAdTracking = true;
        }

        // The listener callback runs on the thread whose looper the handler was made on.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                Log.d("advertising id info is ready.");
                listener.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
            }
        });

    }

}
