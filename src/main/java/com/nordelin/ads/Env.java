package com.nordelin.ads;

/**
 * The ad server an AdManager asks: see Config.
 */
public enum Env {
    /**
     * Config maps DEVELOPMENT and TEST to their own servers and anything else to production.
     */
    PRODUCTION, DEVELOPMENT, TEST
}
