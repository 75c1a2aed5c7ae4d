/*
 * Checked failure of HttpRequester.request, carrying the requested url as its message and the
 * underlying exception as its cause.
 */
package com.bellerix.q13052203.http;

public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
