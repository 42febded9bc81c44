/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base, not served). Sign-in is
 * not rebuilt: connect() reports, on the main looper, that the client connected, or that it failed
 * with the status code set by setConnectionFailure (a test's setting; 0 connects).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static int connectionFailure = ConnectionResult.SUCCESS;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The setting that makes the next connections fail with this status code; 0 lets them connect. */
    public static void setConnectionFailure(int statusCode) {
        connectionFailure = statusCode;
    }

    GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                int failure = connectionFailure;
                if (failure == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (ConnectionCallbacks c : connectionCallbacks) {
                        c.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(new ConnectionResult(failure));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored, so build() here accepts a client with none, unlike Play services,
         * whose build() throws IllegalStateException when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is ignored here, while the real builder keeps it for sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
