/*
 * Performs an HTTP GET in the background and hands the response body to an optional listener when
 * the task finishes or is cancelled. doInBackground passes its parameters, which must be URLs, to
 * loadContent. loadContent reads only the first URL, stores the body in the result field and
 * returns a status string. onPostExecute then gives the listener that stored body, not the status,
 * so a request that fails before the body is read delivers null.
 */
package com.nordelin.common;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask {

    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";

    private String result;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast throws ClassCastException unless the task was executed with URL arguments.
        return this.loadContent((URL[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (this.listener != null) {
            this.listener.onPostExecute(this.result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.listener != null) {
            this.listener.onCancelled();
        }
    }

    public interface HttpGetTaskListener {
        public void onPostExecute(String data);
        public void onCancelled();
    }

    public HttpGetTask(HttpGetTaskListener listener) {
        this.listener = listener;
    }

    private HttpGetTaskListener listener;

    private String loadContent(URL... params) {

        InputStream inputStream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) params[0].openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(10000); // 10 seconds

            connection.connect();

            // read the response body line by line
            inputStream = connection.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String inputStr;
            // readLine strips line terminators, so a body of "a\nb" is stored as "ab".
            while((inputStr = streamReader.readLine()) != null)
                sb.append(inputStr);
            this.result = sb.toString();

            connection.getHeaderFields();

            return SUCCESS;

        } catch (Exception e) {
            // Any failure, including a missing first URL or a read timeout, is logged and reported
            // as FAILED.
            Log.e(ErrorCode.NETWORK_ERROR, e);
            return FAILED;
        }finally{
            if (inputStream != null) {
                try{
                    inputStream.close();
                }catch(IOException e){
                    Log.e(ErrorCode.UNSPECIFIED, e);
                }
            }
        }
    }


}
