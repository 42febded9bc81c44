package com.syrodex.sdk.ui.mediator;

/** The gesture with which a user reports a bad creative; handed to the creative views as it is. */
public class RFMAdForensicsTouchGesture {
}
