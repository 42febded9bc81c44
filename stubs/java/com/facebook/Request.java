/*
 * Stand-in for the Facebook SDK 3.x Request (not served). Nothing is sent: a request made with an
 * open session succeeds, one without fails, and the answer comes to the callback on the main
 * looper. Posts made are kept in Request.posted (graph path and parameters).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    /** What was posted through the stand-in, as "path params". */
    public static final List<String> posted = new ArrayList<String>();

    private final Session session;
    private final String graphPath;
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

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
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
                Response response = new Response(open ? null
                        : new FacebookRequestError(new IllegalStateException("session is not open")));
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
                if (open && httpMethod == HttpMethod.POST) {
                    synchronized (posted) {
                        posted.add(graphPath + " " + parameters);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
