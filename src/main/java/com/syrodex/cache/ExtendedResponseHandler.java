/*
 * Subtype of ResponseHandler that adds no methods of its own.
 */
package com.syrodex.cache;

public interface ExtendedResponseHandler extends ResponseHandler {
}
