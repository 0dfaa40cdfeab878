package com.seldavo.utils;

/**
 * Receives the response body of a WebRequest call.
 */
public interface Callback {
    void run(Object result);
}
