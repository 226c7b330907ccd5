/*
 * Error for any other failure, carrying the caller's message unchanged.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class UnexpectedException extends AbstractVeldedexException {

    public UnexpectedException(String message) {
        super(message);
    }
}
