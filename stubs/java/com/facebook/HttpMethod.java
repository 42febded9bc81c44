/*
 * Stand-in for the Facebook SDK 3.x HttpMethod (not served).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
