/*
 * AsyncTask that fetches a URL with GET in the background and reports the response text and any
 * error message to its ResponseHandler on the main thread. execute takes the URL first and an
 * optional List of request parameters second. cancelTask detaches the handler and clears the error
 * so no result is delivered, but it does not stop the fetch itself.
 */
package com.syrodex.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;
import com.syrodex.sdk.CancelableTask;

import java.util.ArrayList;
import java.util.List;

public final class GenericAsyncTask extends AsyncTask implements CancelableTask {

    private String errorMessage;
    private String url;
    /**
     * Set to true once a URL is taken and to false by cancelTask, which also uses it as its lock
     * object.
     */
    private Boolean active;
    private DefaultHttpConnection connection;
    private ResponseHandler responseHandler;

    public GenericAsyncTask(ResponseHandler responseHandler) {
        this.errorMessage = null;
        this.active = Boolean.valueOf(false);
        this.connection = null;
        this.url = null;
        this.responseHandler = responseHandler;
    }

    protected final Object doInBackground(Object[] params) {
        return this.fetchContent(params);
    }

    /**
     * Receives an empty string, a response or null, and clears the handler afterwards so it is
     * called at most once.
     */
    protected final void onPostExecute(Object result) {

        String response = (String) result;
        if (this.responseHandler != null) {
            this.responseHandler.onTaskCompleted(this.url, response, this.errorMessage);
        } else if (Logger.isLoggingEnabled()) {
            Log.i("GenericAsyncTask", "ResponseHandler in not available");
        }

        this.responseHandler = null;
    }


    /**
     * No arguments give an empty string with no error; a null or empty URL gives an empty string
     * with INVALID_REQUEST; a failed fetch gives null with the exception message. The second
     * argument is used only when exactly two are passed and it is non-null.
     */
    private String fetchContent(Object... param) {
        String response;
        String emptyResponse = response = new String();

        if (param != null && param.length != 0) {
            List resultParams;
            this.url = (String) param[0];
            this.active = Boolean.valueOf(true);

            resultParams = new ArrayList();
            if (param.length == 2 && param[1] != null) {
                if (Logger.isTraceEnabled()) {
                    Log.v("GenericAsyncTask", "URL, " + this.url + " Params length = " + param.length);
                    Log.v("GenericAsyncTask", " Params Second param," + param[1]);
                }

                resultParams = (List) param[1];
            }

            if (this.url != null && this.url.length() != 0) {
                this.connection = null;

                // The catch breaks out of this labeled block, skipping the success return, after
                // finally has closed the connection.
                fetchFailed:
                {
                    try {
                        this.connection = new DefaultHttpConnection(null);
                        this.url = NetUtils.encodeUrl(this.url);
                        response = this.connection.fetch(this.url, HttpConnection.HttpMethod.GET, resultParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.errorMessage = e.getMessage();
                        break fetchFailed;
                    } finally {
                        if (this.connection != null) {
                            this.connection.close();
                            this.connection = null;
                        }

                    }

                    return response;
                }

                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                    response = null;
                } else {
                    response = null;
                }

                return response;
            } else {
                this.errorMessage = "INVALID_REQUEST";
                return emptyResponse;
            }
        } else {
            return emptyResponse;
        }
    }

    public final void cancelTask() {
        synchronized (this.active) {
            this.active = false;
            this.responseHandler = null;
            this.errorMessage = null;
        }
    }
}
