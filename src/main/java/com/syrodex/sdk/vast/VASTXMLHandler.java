package com.syrodex.sdk.vast;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;
import com.syrodex.cache.AsyncTaskExecutor;
import com.syrodex.cache.Logger;
import com.syrodex.cache.NetUtils;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VAST;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.vast.elements.Wrapper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is used to parse VAST XML 
 * 
 * 
 */
public class VASTXMLHandler {
	
	private String logTag = "VASTXMLHandler";
	
	private VASTXMLHandlerListener listener ;
	
	private VASTXMLInfo info;
	
	/**
	 * Counts wrapper fetches for this handler; it is never reset, so one handler instance serves
	 * one ad chain.
	 */
	private int wrapperRedirectCount;
	
	private WrapperRedirectTask wrapperRedirectTask;
		
	/**
	 * At most five wrapper redirects are followed; the sixth is cancelled with an error.
	 */
	public static final int WRAPPER_REDIRECT_THRESHOLD = 5;		
	
	/**
	 * Interface to get notified when VAST xml parsing has succeeded
	 * 
	 */
	public interface VASTXMLParserListener{
		
		/**
		 * Method which gives the callback when VAST xml parsing is completed
		 * 
		 * @param vast
		 */
		void onSuccess(VAST vast);
		
		/**
		 * Method which gives the callback when VAST xml parsing has an error
		 * 
		 * @param errorMessage
		 */
		void onError(String errorMessage);
		
	}
	
	
	/**
	 * Interface to get notified when VAST xml parsing has succeeded
	 * 
	 */
	public interface VASTXMLHandlerListener{
		
		/**
		 * Method which gives the callback when VAST xml parsing is completed
		 * 
		 * @param vastXMLInfo
		 */
		void onSuccess(VASTXMLInfo vastXMLInfo);
		
		/**
		 * Method which gives the callback when VAST xml parsing has an error
		 * 
		 * @param errorMessage
		 */
		void onError(String errorMessage);
		
	}
	
	
	/**
	 * Constructor used to create the object of VASTXMLHandler
	 * 
	 * @param listener
	 */
	public VASTXMLHandler(@NonNull VASTXMLHandlerListener listener) {
		
		this.listener = listener;	
		info = new VASTXMLInfo();
		wrapperRedirectCount = 0;
	}		
	
	/**
	 * Method which accepts string as input parses the string to VAST
	 * 
	 * @param vastXmlAsString
	 * @param userAgent
	 */
	public void extractVastInBackground(@NonNull final String vastXmlAsString, final String userAgent) {
		// Parsing runs off the main thread; a null VAST from the task goes to onError, so
		// onSuccess here never sees null in practice.
		AsyncTaskExecutor.execute(new VASTXMLParsingTask(new VASTXMLParserListener() {
			
			@Override
			public void onSuccess(VAST vast) {
				
				if(vast !=null){
					handleVast(vast, userAgent);
				}
			}
			
			@Override
			public void onError(String errorMessage) {
				
				if(listener != null){
					listener.onError(errorMessage);
				}
			}
		}), new String[]{vastXmlAsString});
	}
	
	/**
	 * Called from the redirect task's result handler; parse exceptions propagate to that caller,
	 * which reports them.
	 */
	private void parseVast(String vastXmlAsString, String userAgent){
		VAST vast = new VAST(vastXmlAsString);		
		handleVast(vast, userAgent);
	}
	
	/**
	 * Method used to handle Vast parsing
	 * 
	 * @param vast
	 * @param userAgent
	 */
	private void handleVast(VAST vast, String userAgent) {
		
		// Every ad in the chain must carry an Ad element, otherwise the whole request fails.
		if (vast.getAd() == null) {
			notifyError("No Ad available from VAST XML");
		} else {
			
			List<Impression> impressions = null;
			VideoClicks videoClicks = null;
			TrackingEvents trackingEvents = null;
			
			boolean isWrapper =  vast.getAd().isWrapper();
			
			// Tracking data of each wrapper is collected before following its redirect, so the
			// final info holds impressions and events from every level.
			if(isWrapper){
				
				Wrapper wrapper = vast.getAd().getWrapper();
				impressions = wrapper.getImpressions();
				videoClicks = wrapper.getLinearCreativeVideoClicks();
				trackingEvents = wrapper.getLinearCreativeTrackingEvents();
				
				String redirectUrl = wrapper.getVASTAdTagUri();
				
				wrapperRedirectTask = new WrapperRedirectTask();				
				AsyncTaskExecutor.execute(wrapperRedirectTask, new String[]{redirectUrl, userAgent});
			}else{
				
				InLine inLine = vast.getAd().getInLine();
				
				// Stored even when null, so a chain ending in an ad without an inline still
				// reports success with a null inline.
				info.setInLine(inLine);
				
				if(inLine !=null){
					impressions = inLine.getImpressions();
					videoClicks = inLine.getLinearCreativeVideoClicks();
					trackingEvents = inLine.getLinearCreativeTrackingEvents();
				}
			}
			
			if(impressions!=null){
				info.addImpressions(impressions);
			}

			if(videoClicks!=null){
				info.addVideoClicks(videoClicks);
			}
			
			if(trackingEvents!= null){
				info.addTrackingEvents(trackingEvents);
			}
			
			// Return back the call only in case of successful parsing for normal VAST document
			// and no VAST wrapper redirect requests.
			if(!isWrapper && listener != null){
				info.setWrapperRedirectCount(wrapperRedirectCount);
				listener.onSuccess(info);
			}
		}
	}
	
	private void notifyError(String message) {
		if (listener != null) {
			listener.onError(message);
		}
	}
	
	/**
	 * Async Task class which handles Wrapper redirection
	 * 
	 *
	 */
	public class WrapperRedirectTask extends AsyncTask<String, Void, String> {
		
		private HttpConnection client = null;
		
		private String errorMessage = null;
		
		/**
		 * The user agent this fetch went with; the next wrapper in the chain is fetched with it too.
		 */
		String userAgent = null;

		@Override
		protected String doInBackground(String... params) {
			
			return fetch(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Increment counter by 1 and check if it is greater than the threshold limit.
			// If limit is exceeded, cancel all further redirect requests and return an error.
			// Use the incremented wrapper redirect counter while sending back the callback.
			
			wrapperRedirectCount++;
			
			// Checked before any network work; cancelling here means onPostExecute does not run,
			// so notifyError is the only callback.
			if(wrapperRedirectCount > VASTXMLHandler.WRAPPER_REDIRECT_THRESHOLD) {
				this.cancel(true);
				notifyError("Canceling VAST Video Ad request because of too many redirects.");
			}
		}

		protected String fetch(String... params) {
			// Installs a fresh process-wide cookie manager on every fetch, discarding cookies held
			// by the previous default handler.
			CookieHandler.setDefault(new CookieManager());
			String strResponse = null;
			try {
				String url = params[0];
				if(Logger.isDebugEnabled())
					Logger.logDebug(logTag, "adRequestStatus", "Vast Wrapper URL before decoding "+url);
				url = NetUtils.decodeUrl(url);
				if(Logger.isDebugEnabled())
					Logger.logDebug(logTag, "adRequestStatus", "Vast Wrapper URL after decoding "+url);
				userAgent = params[1];

				// The second parameter is the user agent passed by handleVast and is given to the
				// connection constructor.
				client = new DefaultHttpConnection(userAgent);
				strResponse = client.sendRequest(url, HttpConnection.HttpMethod.GET, null);
				if(Logger.isDebugEnabled())
					Logger.logDebug(logTag, "adRequestStatus", "Vast Wrapper Response "+strResponse);
			} catch (Exception ex) {
				if(Logger.isDebugEnabled()) ex.printStackTrace();
				errorMessage = ex.getLocalizedMessage();
			} finally {
				if (client != null)
					client.close();
				client = null;
			}
			return strResponse;
		}

		protected void handleResult(String result) {

			Map<String, String> map = null;
			// A null body covers both an exception and a request that returned no content.
			if (result == null) {
				if (Logger.isErrorEnabled()) {
					map = new WeakHashMap<String, String>(2);
					map.put("desc", "Failed to fetch a video ad ");
					if (errorMessage != null) {
						map.put("error", errorMessage);
					}
					Logger.logEvent(logTag, "adRequestStatus", map, 1);
				}

				notifyError("An error occurred while trying to fetch a video ad.");
			} else {
				try {

					parseVast(result, userAgent);
				} catch (Exception e) {
					if (Logger.isErrorEnabled()) {
						map = new WeakHashMap<String, String>(2);
						map.put("desc",
								"Failed to parse a video ad in vast xml format ");
						map.put("error", e.toString());
						map.put("type", "load vast ad");
						Logger.logEvent(logTag, "error", map, 1);
					}
					if(Logger.isDebugEnabled())
						e.printStackTrace();
					notifyError("An error occurred while trying to parse VAST xml");

				}

			}

		}
	}
	
	/**
	 * Async Task class which handles firing of tracking urls
	 * 
	 *
	 */
	public class TriggerTrackingTask extends AsyncTask<String, Void, String> {
		
		private HttpConnection request = null;
		
		private String errorMessage = null;

		@Override
		protected String doInBackground(String... params) {
			
			return fetch(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		protected String fetch(String... params) {
			// Also replaces the process-wide cookie handler, as the redirect fetch does.
			CookieHandler.setDefault(new CookieManager());
			try {
				String url = params[0];	
				url = NetUtils.decodeUrl(url);
				
				// The second parameter is passed to the connection constructor as the user agent.
				String userAgent = params[1];
				request = new DefaultHttpConnection(userAgent);
				return request.sendRequest(url, HttpConnection.HttpMethod.GET, null);
			} catch (Exception ex) {
				if(Logger.isDebugEnabled()) ex.printStackTrace();
				errorMessage = ex.getLocalizedMessage();
			} finally {
				if (request != null)
					request.close();
				request = null;
			}
			return null;
		}

		/**
		 * Results are ignored; only a fetch failure is logged.
		 */
		protected void handleResult(String result) {
			if(Logger.isErrorEnabled()){
				if( errorMessage != null){
					Logger.logError(logTag, "error", errorMessage);
				}
			}
		}
		
		public void clean(){
			try
			{
				// Cancels without interrupting, so an in-flight request finishes but its result is
				// not delivered.
				if(!isCancelled()){
					cancel(false);
				}
			}catch(Exception e){
				if(Logger.isErrorEnabled()){
					Logger.logError(logTag, "error", "Failed while cleaning up trigger tracking task "+e.toString());
				}
			}
		}
	
	}
}
