/*
 * Checked failure raised by JsonResponse when a body cannot be read as a JSON array; it keeps the
 * original exception as its cause.
 */
package com.bellerix.q13052203.net;

public class ResponseException extends Exception {
    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
