/*
 * Stand-in for the Facebook SDK 3.x Request (not served). Nothing leaves the process: the stand-in
 * keeps the user's feed, and a post (to me/feed) is added there when the session is open and
 * holds publish_actions; a request without an open session fails, and so does a post when the
 * setting postsFail says so. The answer comes to the callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    /** The user's feed: the parameters of each post made to it, oldest first. */
    public static final List<Bundle> feed = new ArrayList<Bundle>();
    /** When set, every post fails (a setting). */
    public static boolean postsFail;

    private final Session session;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private GraphUserCallback userCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * graphPath is ignored in this stub, so every successful POST lands in feed whatever the path,
     * while the real Request sends to the path given.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.userCallback = callback;
        return request;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = session != null && session.isOpened();
                String error = error();
                Response response = new Response(error == null ? null
                        : new FacebookRequestError(new IllegalStateException(error)));
                if (userCallback != null) {
                    GraphUser user = open ? new GraphUser() {
                        @Override
                        public String getName() {
                            return Session.userName;
                        }
                    } : null;
                    userCallback.onCompleted(user, response);
                    return;
                }
                if (error == null && httpMethod == HttpMethod.POST) {
                    synchronized (feed) {
                        feed.add(new Bundle(parameters));
                    }
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private String error() {
        if (session == null || !session.isOpened()) {
            return "session is not open";
        }
        if (httpMethod != HttpMethod.POST) {
            return null;
        }
        if (postsFail) {
            return "the post failed";
        }
        return session.getPermissions().contains("publish_actions") ? null : "publish_actions is not granted";
    }
}
