/*
 * Unchecked exception, built with or without a message, so callers need not declare it.
 */
package com.jaltetix.wifi.model.exception;

public class DeclareTypeIsNotSameException extends RuntimeException {

    public DeclareTypeIsNotSameException() {
    }

    public DeclareTypeIsNotSameException(String throwable) {
        super(throwable);
    }

    private static final long serialVersionUID = -7034897190421432423L;
}
