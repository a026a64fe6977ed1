/*
 * Pairs a caught exception with a message string for reporting the error.
 */
package com.cyrero.movebond.data.exception;

public interface ErrorBundle {
    Exception getException();

    String getErrorMessage();
}
