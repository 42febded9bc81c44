/*
 * Stand-in for the Facebook SDK 3.x GraphUser (not served): the signed-in user.
 */
package com.facebook.model;

public interface GraphUser {
    String getName();
}
