package com.cyrero.movebond.data.exception;

/**
 * Reported by the data layer when a request or a local read fails inside the app rather than on
 * the network: parsing, mapping or I/O. The callers pass the caught exception as the cause.
 */
public class InternalException extends Exception {

    public InternalException(Throwable cause) {
        super(cause);
    }
}
