package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

/** A VAST InLine ad. Its parts are read with the VAST parser (part 2). */
public class InLine implements Serializable {
}
