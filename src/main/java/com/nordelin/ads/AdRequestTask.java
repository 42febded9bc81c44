/*
 * Performs one HTTP GET on a background thread through AsyncTask and passes the response headers
 * and body to a listener. fetchResponse reads the first URL's body, stores the body and headers in
 * fields and returns SUCCESS or FAILED; onPostExecute ignores that status string and passes the
 * fields on, and they stay null after a failure. Cancellation is reported through onCancelled
 * instead.
 */
package com.nordelin.ads;

import android.os.AsyncTask;

import com.nordelin.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AdRequestTask extends AsyncTask<URL, Void, String> {
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    private AdRequestTaskListener listener;
    /**
     * Set only after the whole body has been read, so it stays null when the request fails.
     */
    private Map headers;
    private String body;
    
    public AdRequestTask(AdRequestTaskListener listener) { this.listener = listener; }
    
    private String fetchResponse(URL... urls) {
        String result = null;
        InputStream inputStream = null;
        
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) urls[0].openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            // A read that stalls past 10000 ms throws, and the request ends as FAILED.
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder b = new StringBuilder();
            
            // readLine drops line terminators, so the stored body is the lines joined with no
            // newlines.
            while ((line = reader.readLine()) != null) {
                b.append(line);
            }
            
            result = SUCCESS;
            body = b.toString();
            headers = urlConnection.getHeaderFields();
        }
        catch (Exception ex) {
            Log.e(ErrorCode.NETWORK_ERROR, ex);
            result = FAILED;
        }
        finally {
            try {
                // The stream is closed whether or not reading succeeded; a close error is only
                // logged and does not change the result.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
        
        return result;
    }
    
    @Override
    protected String doInBackground(URL... urls) { return fetchResponse(urls); }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
        if (listener != null) {
            // The listener receives the stored headers and body rather than the status string, so
            // on failure it gets nulls.
            listener.onPostExecute(headers, body);
        }
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
        if (listener != null) {
            // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
            // listener gets exactly one of the two callbacks.
            listener.onCancelled();
        }
    }
    
    public interface AdRequestTaskListener {
        void onPostExecute(Map headers, String body);
        
        void onCancelled();
    }
}
