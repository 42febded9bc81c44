/*
 * Sends one ad request by HTTP POST on a background thread and delivers the raw response,
 * optionally parsed into AdResponse objects, to an AdResponseHandler on the UI thread. doRequest
 * builds the parameter list, adds advertising-info parameters or a device id, sends the request
 * and parses the body. deliverResponse then reports the body, the parsed list and any error
 * message. The running flag is set in doRequest and cleared by delivery or cancelTask, so a
 * cancelled task delivers nothing.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;
import com.syrodex.cache.AdvertisingInfoTask;
import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 
 * This class contains task necessary to handle available ad request/response processing
 * 
 */
public class AdRequestTask extends AsyncTask implements CancelableTask {

	private String url = null;
	private WeakReference<Context> contextRef;
	private AdResponseHandler responseHandler = null;
	private HttpConnection connection = null;
	private long requestId;
	private Boolean running = false;
	private String errorMessage = null;
	private List<AdResponse> responses = null;
	private boolean parseResponse = false;
	
	@Override
	protected Object doInBackground(Object... params) {
		return doRequest(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		
		deliverResponse((String)result);
	}

	/**
	 * Creates a task that requests an ad and hands the response to the handler.
	 * 
	 * @param handler
	 *            Handler receiving the response.
	 * @param url
	 *            URL used to open the connection.
	 * @param weakReferenceToCurrentActivity
	 *            Weak reference to the current context.
	 * @param requestId
	 *            Id of this request.
	 * @param parseResponse
	 *            Whether the response is parsed into ad responses.
	 */
	public AdRequestTask(AdResponseHandler handler, String url,
			WeakReference<Context> weakReferenceToCurrentActivity, long requestId, boolean parseResponse) {
		this.responseHandler = handler;
		this.url = url;
		this.contextRef = weakReferenceToCurrentActivity;
		this.requestId = requestId;
		this.parseResponse = parseResponse;
	}	
	
	protected String doRequest(Object... param) {
		running = true;
		
		
		// Installs a new process-wide default cookie manager for java.net connections on every
		// request.
		CookieHandler.setDefault(new java.net.CookieManager());
  	
		// param[0] is the request URL and param[1] an optional list of extra parameters; the
		// constructor's url only opens the connection.
		String rfm_request_url = (String) param[0];

		String response = "";

		// A null or one-character URL such as "a" sets INVALID_REQUEST and returns the empty
		// string without any network call.
		if (rfm_request_url == null || rfm_request_url.length() < 2) {
			errorMessage = "INVALID_REQUEST";
		} else {

			List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
			// A supplied list is used as is, so the advertising and device-id parameters below are
			// appended to the caller's own list.
			httpParams = param[1] != null ? (List<Pair<String, String>>) param[1] : httpParams;
				
			connection = null;
			List<Pair<String, String>> adInfoParams = null;
			
			// Set Advertising Info Param
			try{
				adInfoParams = RFMAdRequest.getAdvertisingParams(AdvertisingInfoTask.getAdvertisingInfo(contextRef.get()));
			if(adInfoParams != null && adInfoParams.size() > 0){
				// Add Google advertising info to the params
				httpParams.addAll(adInfoParams);
				if(Logger.isWarnEnabled()) Logger.warn("AdRequestTask", "adRequestStatus", "Advertizing Info will be sent with Ad request");
			} 
			}catch(Exception e){
				Logger.error("AdRequestTask", "error", "Error while trying to get google advertisizing info," + e.getMessage());
			}
			
			// If google advertising is null set device id
			try{
				// The device id is the fallback: it is added when advertising info is empty or
				// absent, or when its lookup threw before adInfoParams was assigned.
				if(adInfoParams == null || adInfoParams.size() == 0){
				  if(Logger.isInfoEnabled()) Logger.info("AdRequestTask", "googleplayservices", "Google Advertizing Id not found, adding Device Id to AdRequest");
				  String id = NetUtils.getDeviceId(contextRef.get());
				  httpParams.add(new Pair<String, String>("udid",id));
			}
			}catch(Exception e){
				Logger.error("AdRequestTask", "error", "Error occurred while trying to get deviceId info, " + e.getMessage() + e.getCause());
			}
			try {
				connection = new DefaultHttpConnection(url);
				rfm_request_url = NetUtils.prepareRequestUrl(rfm_request_url);
				response = connection.sendRequest(rfm_request_url,
						HttpConnection.HttpMethod.POST, httpParams);

			} catch (Exception e) {
				if(Logger.isDebugEnabled())
				  e.printStackTrace();
				Logger.error("AdRequestTask","error", "Failed to request ad, could not establish network connection: " + e.getMessage());
				// On failure the body becomes null, and the error message is passed on to the
				// handler in deliverResponse.
				errorMessage = e.getLocalizedMessage();
				response = null;
			}  finally {
				// The connection is closed and dropped whether or not the request succeeded.
				if (connection != null)
					connection.close();
				connection = null;
			}

			// parse response
			parseAdResponse(response);
		}

		return response;
	}

	
	
	protected void deliverResponse(String adResponse) {
		// A task cancelled through cancelTask, or one that has already delivered, skips reporting.
		if(running){
		Map<String, String> metadata = new HashMap<String, String>();
		// NWRESPTIME records the delivery time in epoch milliseconds, taken on the UI thread after
		// the request has finished.
		metadata.put("NWRESPTIME",
				new Long(System.currentTimeMillis()).toString());
		if (responseHandler != null) {
			responseHandler.processAdResponse(adResponse, responses,
					metadata, requestId, errorMessage);
		} else {
			if(Logger.isWarnEnabled())
			  Logger.warn("AdRequestTask","adRequest", "Failed to read response from RFM Server");
		}
		responseHandler = null;
		running = false;
	  }
	}

	@Override
	public void cancelTask() {
		synchronized (running) {
			running = false;
			responseHandler = null;
			try{
				// cancel(false) does not interrupt a running request; AsyncTask then calls
				// onCancelled instead of onPostExecute.
				if(!isCancelled())
				  cancel(false);
			}catch(Exception e){
				Logger.error("AdRequestTask", "error", "Failed to clean up Ad request tasks");
			}
		}
	}
	
	private void parseAdResponse(String adResponse){
		try{
			// Parse failures are swallowed and leave responses null, so the handler gets the raw
			// body with no parsed list.
			if(this.parseResponse){
				responses = AdResponse.parseResponses(adResponse);
			}
		}catch(Exception e){
			if(Logger.isDebugEnabled())
			  e.printStackTrace();
		}
	}


}
