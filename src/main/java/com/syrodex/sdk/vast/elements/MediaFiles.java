/*
 * Collects one MediaFile for each direct MediaFile child, in document order. A null element yields
 * an empty list, since VAST.children returns an empty list for null.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A VAST MediaFiles element: the renditions of the video. */
public class MediaFiles implements Serializable {
    private final List<MediaFile> mediaFileList = new ArrayList<MediaFile>();

    MediaFiles(Element element) {
        for (Element file : VAST.children(element, "MediaFile")) {
            mediaFileList.add(new MediaFile(file));
        }
    }

    public List<MediaFile> getMediaFileList() {
        return mediaFileList;
    }
}
