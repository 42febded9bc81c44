package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST Creatives element; only its linear (video) creative is kept. */
public class Creatives implements Serializable {
    private final Creative linearCreative;

    Creatives(Element element) {
        Creative found = null;
        for (Element creative : VAST.children(element, "Creative")) {
            Element linear = VAST.child(creative, "Linear");
            if (linear != null) {
                found = new Creative(linear);
                break;
            }
        }
        linearCreative = found;
    }

    /** The first creative with a Linear element, or null. */
    public Creative getLinearCreative() {
        return linearCreative;
    }

    Linear getLinear() {
        return linearCreative == null ? null : linearCreative.getLinear();
    }
}
