/*
 * Holds the layout number, ad-choices icon and ad-choices opt-out URL for a native ad, as read
 * from a JSON object by createObject. Each field is read in its own try block, so a bad value
 * leaves that field at its default while the others are still filled in.
 */
package com.syrodex.sdk;

import com.syrodex.cache.Logger;

import org.json.JSONObject;

public class NativeConfigInfo {
	private int layout;
	private String adChoicesOptURL;
	private RFMNativeAssets.Image adChoicesImg;
	
	public int getLayout() {
		return layout;
	}

	public String getAdChoicesOptURL() {
		return adChoicesOptURL;
	}

	public RFMNativeAssets.Image getAdChoicesImg() {
		return adChoicesImg;
	}

	public NativeConfigInfo() {
		super();
	}

	public NativeConfigInfo(int layout, RFMNativeAssets.Image img, String adChoicesOptURL) {
		super();
		this.layout = layout;
		adChoicesImg = img;
		this.adChoicesOptURL = adChoicesOptURL;
	}

	/**
	 * Creates the native config from the given JSON object.
	 * @param jsonObject
	 * @return the config, or null if the object is null or cannot be read
	 */
	public static NativeConfigInfo createObject(JSONObject jsonObject) {

		if (jsonObject == null)
			return null;

		int layout = 0;
		RFMNativeAssets.Image adChoicesImage = null;
		String adChoicesOptUrl = null;

		try {
			try {
				// The layout is read as a string and then parsed, so "2" gives 2; a missing key
				// gives 0, and a non-numeric value also stays 0.
				layout = jsonObject.has("layout") ? Integer.parseInt(jsonObject.getString("layout")) : 0;
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			
			try {
				// A missing key falls back to a built-in default icon URL; the image is built with
				// both size arguments set to 15.
				String adChoicesImageUrl = jsonObject.has("adChoicesImgUrl") ? jsonObject.getString("adChoicesImgUrl") : "https://assets.adserver.example/advertising_option_icon.png";
				adChoicesImage = new RFMNativeAssets.Image(adChoicesImageUrl, " ", 15, 15, null, null);
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			try {
				// A missing key falls back to a built-in default opt-out URL.
				adChoicesOptUrl = jsonObject.has("adChoicesOptUrl") ? jsonObject.getString("adChoicesOptUrl") : "http://adserver.example/privacy/consumer-online-profile-and-opt-out";
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			return new NativeConfigInfo(layout, adChoicesImage, adChoicesOptUrl);
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				e.printStackTrace();
			} else if (Logger.isWarnEnabled()) {
				Logger.warn("NativeConfigInfo", "native",
						"Failed to parse config information from RFM response, error "
								+ e.getMessage());
			}
		}
		return null;
	}

}
