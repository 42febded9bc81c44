/*
 * Wraps a VAST Ad element by building its Wrapper and InLine children, leaving either null when
 * absent.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A VAST Ad: either an InLine ad or a Wrapper. */
public class Ad implements Serializable {
    private final InLine inLine;
    private final Wrapper wrapper;

    /**
     * isWrapper depends only on the Wrapper child, so an Ad that has both children counts as a
     * wrapper.
     */
    Ad(Element element) {
        Element wrapperElement = VAST.child(element, "Wrapper");
        wrapper = wrapperElement == null ? null : new Wrapper(wrapperElement);
        Element inLineElement = VAST.child(element, "InLine");
        inLine = inLineElement == null ? null : new InLine(inLineElement);
    }

    public boolean isWrapper() {
        return wrapper != null;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public InLine getInLine() {
        return inLine;
    }
}
