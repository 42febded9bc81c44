package com.syrodex.sdk.vast;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a POJO class which holds the VAST elements
 * 
 *
 */
public class VASTXMLInfo implements Serializable{

	private final String logTag = "VASTXMLInfo";
	
	private int adHeight;
	
	private int adWidth;
	
	private List<Impression> impressions;
	
	private List<VideoClicks> videoClicks;
	
	private List<TrackingEvents> trackingEvents;
	
	private InLine inLine;
	
	private int wrapperRedirectCount;
	
	/**
	 * Constructor for VASTXMLInfo which intializes the variables
	 */
	public VASTXMLInfo(){
		
		// Lists start empty, so the getters never return null and callers can iterate directly.
		impressions = new ArrayList<Impression>();
		videoClicks =  new ArrayList<VideoClicks>();
		trackingEvents =  new ArrayList<TrackingEvents>();
	}
	
	/**
	 * Getter for adHeight
	 * 
	 * @return
	 */
	public int getAdHeight() {
		return adHeight;
	}

	/**
	 * Setter for adHeight
	 * 
	 * @param adHeight
	 */
	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	/**
	 * Getter for adWidth
	 * 
	 * @return
	 */
	public int getAdWidth() {
		return adWidth;
	}

	/**
	 * Setter for adWidth
	 * 
	 * @param adWidth
	 */
	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	/**
	 * Getter for Impressions
	 * 
	 * @return
	 */
	public List<Impression> getImpressions() {
		return impressions;
	}

	/**
	 * Appends rather than replaces, so impressions accumulate across every wrapper level and the
	 * inline ad.
	 */
	void addImpressions(List<Impression> impressions) {
		
		if(impressions!=null){
			this.impressions.addAll(impressions);
		}else{
			if (Logger.isDebugEnabled())
				Logger.logDebug(logTag, "adRequestStatus", "impressionTrackers cannot be null");
		}		
	}
	
	/**
	 * Getter for videoClicks
	 * 
	 * @return
	 */
	public List<VideoClicks> getVideoClicks() {
		return videoClicks;
	}
	
	/**
	 * One VideoClicks entry is added per VAST level, in chain order from the outermost wrapper.
	 */
	void addVideoClicks(VideoClicks videoClicks) {
		
		if(videoClicks!=null){
			this.videoClicks.add(videoClicks);
		}else{
			if (Logger.isDebugEnabled())
				Logger.logDebug(logTag, "adRequestStatus", "LinearVideoClick cannot be null");
		}		
	}
	
	/**
	 * Getter for TrackingEvents
	 * 
	 * @return
	 */
	public List<TrackingEvents> getTrackingEvents() {
		return trackingEvents;
	}
	
	/**
	 * Like video clicks, one TrackingEvents entry is added per VAST level visited.
	 */
	void addTrackingEvents(TrackingEvents trackingEvents) {
		
		if(trackingEvents!=null){
			this.trackingEvents.add(trackingEvents);
		}else{
			if (Logger.isDebugEnabled())
				Logger.logDebug(logTag, "adRequestStatus", "linearTrackingEvents cannot be null");
		}		
	}
	
	/**
	 * Getter for VAST inline object parsed from VAST XML
	 * 
	 * @return
	 */
	public InLine getInLine() {
		return inLine;
	}

	void setInLine(InLine inLine) {
		this.inLine = inLine;
	}

	/**
	 * @return the wrapperRedirectCount
	 */
	public int getWrapperRedirectCount() {
		return wrapperRedirectCount;
	}

	/**
	 * @param wrapperRedirectCount the wrapperRedirectCount to set
	 */
	void setWrapperRedirectCount(int wrapperRedirectCount) {
		// Holds the number of wrapper fetches made before the inline ad was reached; zero for a
		// direct inline response.
		this.wrapperRedirectCount = wrapperRedirectCount;
	}
 }
