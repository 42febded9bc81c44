/*
 * Parses one VAST XML string in the background and reports the outcome to a VASTXMLParserListener
 * once the task finishes. parse builds a VAST from the first parameter, and any exception leaves
 * the result null and stores its message. deliverResult sends a non-null VAST to onSuccess and
 * otherwise sends the stored message to onError. Without a listener, both outcomes are only
 * logged.
 */
package com.syrodex.sdk.vast;

import android.os.AsyncTask;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.vast.elements.VAST;

/**
 * Async Task class which will handle parsing of VAST Xml
 * 
 *
 */
public class VASTXMLParsingTask extends AsyncTask<String, Void, VAST> {
	
	/**
	 * Written by parse and read by deliverResult; it stays null on success or when the exception
	 * carries no message.
	 */
	private String errorMessage = null;
	
	private VASTXMLHandler.VASTXMLParserListener listener ;
	
	private final String logTag = "VASTXMLParsingTask";
	
	/**
	 * Constructor to create an object of VASTXMLParsingTask
	 * 
	 * @param listener
	 */
	public VASTXMLParsingTask(VASTXMLHandler.VASTXMLParserListener listener){
		this.listener = listener;
	}
	
	@Override
	protected VAST doInBackground(String... params) {
		
		return parse(params);
	}

	@Override
	protected void onPostExecute(VAST result) {

		deliverResult(result);
	}

	protected VAST parse(String... params) {
		
		VAST vast = null;
		try {
			// Only params[0] is used; an empty array throws here and is reported as a parse error.
			String vastXmlAsString = params[0];
			vast = new VAST(vastXmlAsString);
		
		} catch (Exception ex) {
			if(Logger.isDebugEnabled())
				ex.printStackTrace();
			errorMessage = ex.getLocalizedMessage();
		} 
		return vast;
	}

	protected void deliverResult(VAST result) {

		if (result != null) {
			
			if(listener !=null){
				listener.onSuccess(result);
			}else{
				if(Logger.isInfoEnabled()){
					Logger.logInfo(logTag, "cache", "Successfully parsed VAST data");
				}
			}

		} else {
			
			if(listener !=null){
				listener.onError(errorMessage);
			}else{
				if(Logger.isInfoEnabled()){
					Logger.logInfo(logTag, "cache", "Failed to parse VAST xml, error: " + errorMessage);
				}
			}
		}

	}
}
