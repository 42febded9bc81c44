/* Stand-in for Five's FiveAdState (com.five_corp.ad); see standin.AdNetworks. */
package com.five_corp.ad;

public enum FiveAdState { NOT_LOADED, LOADING, LOADED, SHOWING, CLOSED, ERROR }
