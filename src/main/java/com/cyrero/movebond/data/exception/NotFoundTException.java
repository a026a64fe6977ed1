/*
 * Exception that can carry a public integer error code for callers to inspect.
 */
package com.cyrero.movebond.data.exception;

public class NotFoundTException extends Exception {

    /**
     * -1 means no code; DefaultSubscriber dispatches the code only when it differs from -1, and
     * only the two-argument constructor changes it.
     */
    public int ErrorCode = -1;

    public NotFoundTException() {
        super();
    }

    public NotFoundTException(String message) {
        super(message);
    }

    public NotFoundTException(String message, int error) {
        super(message);
        ErrorCode = error;
    }

    public NotFoundTException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotFoundTException(Throwable cause) {
        super(cause);
    }
}
