/*
 * Looks up the Google Play advertising id and limit-ad-tracking flag, and falls back to a device
 * id map when Play services are unavailable or the lookup fails. The last result is kept in one
 * static map shared by every instance. Callers either read it synchronously through
 * getAdvertisingInfo, which reuses a non-empty cached map, or call start, which runs the lookup on
 * a background executor and hands the cached map to the listener on the main thread in
 * onPostExecute. release detaches the listener and drops the cache, so the next read fetches
 * again.
 */
package com.syrodex.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;

public final class AdvertisingInfoTask extends AsyncTask {
    /**
     * Shared by all tasks and by the static getter: fetchAdvertisingInfo sets it only when an
     * advertising id was obtained, every doInBackground run overwrites it with its result, and
     * release sets it to null, so a callback may see a map written by another task.
     */
    private static HashMap<String, String> cachedInfo = new HashMap<>();
    /**
     * Set while the background lookup runs and cleared by release or onPostExecute; it is also the
     * lock object for those two methods.
     */
    private Boolean running = Boolean.valueOf(false);
    private AdvertisingInfoListener listener;
    private Context context = null;
    private String requestId = null;
    private AdvertisingInfoTask(AdvertisingInfoListener listener, Context context,
                                String requestId) {
        this.listener = listener;
        this.context = context;
        this.requestId = requestId;
    }

    /**
     * Returns the cached map when it is non-null and non-empty; otherwise it fetches on the
     * calling thread, and a device-id fallback result is returned here without being cached.
     */
    public static HashMap<String, String> getAdvertisingInfo(Context context) {
        return cachedInfo != null && !cachedInfo.isEmpty() ? cachedInfo : fetchAdvertisingInfo(context);
    }

    /**
     * Blocks on the Play services lookup; both the synchronous getter and doInBackground call it.
     */
    @SuppressLint("UseValueOf")
    private static HashMap<String, String> fetchAdvertisingInfo(Context context) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            // Play services are queried only when the availability check reports SUCCESS; any
            // other status leaves adInfo null, so the device-id fallback below is used.
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } else if (Logger.isLoggingEnabled()) {
                Logger.logInfo("GooglePlayServicesTask", "fetchadvertizingInfo", "GooglePlayServices is not Available");
            }
        } catch (IOException exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        } catch (GooglePlayServicesNotAvailableException exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        }  catch (IllegalStateException exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        } catch (GooglePlayServicesRepairableException exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        } catch (Exception exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        }

        HashMap<String, String> resultInfo;
        // With an id, the result holds exactly AdvertisingId and LimitedAdTracking (the string
        // "true" or "false") and becomes the shared cache.
        if (adInfo != null) {
            String id = adInfo.getId();
            boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            resultInfo = new HashMap<>();
            resultInfo.put("AdvertisingId", id);
            resultInfo.put("LimitedAdTracking",Boolean.toString(isLimitAdTrackingEnabled));
            if (Logger.isLoggingEnabled()) {
                Logger.logMap("GooglePlayServicesTask", "deviceInfo", resultInfo, 3);
            }

            cachedInfo = resultInfo;
        } else {
            // Without an id, the result carries only DeviceId; if reading it throws, null is
            // returned, which doInBackground then stores as the cache.
            try {
                String deviceId = NetUtils.getDeviceId(context);

                if (Logger.isLoggingEnabled()) {
                    Logger.logInfo("GooglePlayServicesTask", "deviceInfo", "Failed to obtain device info from GooglePlayServerice, using device Id" + deviceId);
                }

                resultInfo = new HashMap<>();
                resultInfo.put("DeviceId", deviceId);
            } catch (Exception exception) {
                if (Logger.isTraceEnabled()) {
                    exception.printStackTrace();
                }

                WeakHashMap<String, String> map = new WeakHashMap<>();
                map.put("desc", "Failed to device Id on device with Andorid version:" + Build.VERSION.SDK_INT);
                map.put("error", exception.getMessage());
                Logger.logMap("GooglePlayServicesTask", "error", map, 1);
                resultInfo = null;
            }
        }

        return resultInfo;
    }

    /**
     * Runs on the background thread and stores whatever the fetch returns, a device-id map or null
     * included, so onPostExecute can read it from the shared field.
     */
    protected final Object doInBackground(Object[] params) {
        this.running = Boolean.valueOf(true);
        cachedInfo = fetchAdvertisingInfo(this.context);
        return null;
    }

    /**
     * Removes the listener so a later onPostExecute delivers nothing, and drops the shared cache
     * so the next getAdvertisingInfo fetches again.
     */
    public final void release() {
        synchronized (this.running) {
            this.running = Boolean.valueOf(false);
            this.listener = null;
            cachedInfo = null;
        }
    }

    /**
     * Runs on the main thread after doInBackground and passes the shared map, possibly null, to
     * the listener unless release has cleared it.
     */
    protected final void onPostExecute(Object result) {
        synchronized (this.running) {
            this.running = Boolean.valueOf(false);
            if (this.listener != null) {
                this.listener.sendAdvertisingInfo(cachedInfo, this.context, this.requestId);
            }
        }
    }

    /**
     * Submits the new task with an empty String array; a submission failure is only logged and the
     * task is still returned, so callers can release it either way.
     */
    public static AdvertisingInfoTask start(AdvertisingInfoListener listener, Context context, String requestId) {
        AdvertisingInfoTask task = new AdvertisingInfoTask(listener, context, requestId);

        try {
            AsyncTaskExecutor.execute(task, new String[0]);
        } catch (Exception exception) {
            if (Logger.isTraceEnabled()) {
                exception.printStackTrace();
            }

            WeakHashMap<String, String> map = new WeakHashMap<>();
            map.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
            map.put("error", exception.getMessage());
            Logger.logMap("GooglePlayServicesTask", "error", map, 1);
        }

        return task;
    }
}
