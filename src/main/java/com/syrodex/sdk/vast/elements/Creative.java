package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST Creative with a linear (video) part. */
public class Creative implements Serializable {
    private final Linear linear;

    /**
     * Built from the Linear element itself, not from the Creative around it.
     */
    Creative(Element linearElement) {
        linear = new Linear(linearElement);
    }

    public Linear getLinear() {
        return linear;
    }
}
