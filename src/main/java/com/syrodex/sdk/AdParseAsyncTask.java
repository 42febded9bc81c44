/*
 * Parses an ad-server JSON response into AdResponse objects on a background thread and hands the
 * result to an AdParseTaskHandler on the UI thread. The parsing flag is set when work starts and
 * gates delivery, and cancelTask clears it together with the handler, so a cancelled task reports
 * nothing.
 */
package com.syrodex.sdk;

import android.os.AsyncTask;

import com.syrodex.cache.Logger;

import java.util.List;

public class AdParseAsyncTask extends AsyncTask implements CancelableTask{

	private AdParseTaskHandler handler;
	private long requestId;
	private String responseJson;
	/**
	 * True from the start of parseAds until delivery or cancellation; deliverResults reports only
	 * while it is set.
	 */
	private Boolean parsing = false;
	
	@Override
	protected Object doInBackground(Object... params) {
		return parseAds(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResults((List<AdResponse>)result);
	}

	AdParseAsyncTask(long requestId, AdParseTaskHandler handler){
		this.requestId = requestId;
		this.handler = handler;
	}
	
	/**
	 * Only the first argument is read, via toString; missing input or any parse exception yields
	 * null, which is still delivered to the handler.
	 */
	protected List<AdResponse> parseAds(Object... jsonstr){
		parsing = true;
		if(jsonstr != null && jsonstr.length>0 && jsonstr[0] != null){
			try{
				responseJson = jsonstr[0].toString();
				return AdResponse.parseResponses(responseJson);
			}catch(Exception e){
				if(Logger.isDebugEnabled()){
					e.printStackTrace();
				} else if(Logger.isWarnEnabled()){
					Logger.warn("AdParseAsyncTask", "adRequestStatus", "Failed to parse json data ");
				}
			}
		} 
		return null;
	}
	
	protected void deliverResults(List<AdResponse> adResponses){
		if(parsing){
			try{
				if(handler != null)
				handler.onParseComplete(requestId,responseJson,adResponses,null);
			}catch(Exception e){
					if(Logger.isDebugEnabled()){
						e.printStackTrace();
					} else if(Logger.isWarnEnabled()){
						Logger.warn("AdParseAsyncTask", "adRequestStatus", "Failed to send parsed json data to Ad manager");
					}
			}
			// Cleared after one delivery, so the handler is called at most once per task.
			handler = null;
			parsing = false;
		}
	}

	@Override
	public void cancelTask() {
		synchronized (parsing) {
			parsing = false;
			handler = null;
			responseJson = null;
			try{
				if(!isCancelled())
				  cancel(false);
			}catch(Exception e){
				Logger.error("AdParseAsyncTask", "error", "Failed to clean up Ad response parsing task");	
			}
		}
	}

}
