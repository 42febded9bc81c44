/*
 * Holds one VAST media file's type attribute, pixel width and height, and URL, in final fields set
 * once. VastRequest.parseVast builds it with 0 for a missing or unreadable size. It is
 * Serializable so it can travel inside a VastAd.
 */
package com.nordelin.ads.vast;

import java.io.Serializable;

/**
 * One MediaFile of a VAST Linear creative.
 */
public class MediaFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final int width;
    private final int height;
    private final String url;

    public MediaFile(String type, int width, int height, String url) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public String getType() { return type; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public String getUrl() { return url; }
}
