package com.cyrero.movebond.data.exception;

/**
 * Reported by the cloud APIs when no network connection is available, before any request is
 * sent.
 */
public class NetworkConnectionException extends Exception {

    public NetworkConnectionException() {
        super();
    }
}
