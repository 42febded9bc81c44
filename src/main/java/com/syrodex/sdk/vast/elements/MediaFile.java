/*
 * Reads one MediaFile element into immutable fields. String attributes are trimmed, or null when
 * absent, and numeric ones become ints with 0 as fallback. The trimmed text content is the video
 * URL, or null when it is empty.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST MediaFile: one rendition of the video (delivery, MIME type, size, bitrate, URL). */
public class MediaFile implements Serializable {
    private final String delivery;
    private final String type;
    private final int width;
    private final int height;
    private final int bitrate;
    private final String videoUrl;

    MediaFile(Element element) {
        delivery = attribute(element, "delivery");
        type = attribute(element, "type");
        width = number(element, "width");
        height = number(element, "height");
        bitrate = number(element, "bitrate");
        videoUrl = VAST.text(element);
    }

    /**
     * hasAttribute separates an absent attribute, which gives null, from a present one, whose
     * value is trimmed.
     */
    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name).trim() : null;
    }

    /**
     * Text that is not a decimal int, such as "auto" or a value beyond int range, throws
     * NumberFormatException and yields 0, while " 640 " yields 640 after the trim.
     */
    private static int number(Element element, String name) {
        try {
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getDelivery() { return delivery; }
    public String getType() { return type; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getBitrateAsInt() { return bitrate; }
    public String getVideoUrl() { return videoUrl; }
}
