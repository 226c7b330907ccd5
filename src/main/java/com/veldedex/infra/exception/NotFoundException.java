/*
 * Error for something absent on the server; the no-argument constructor uses a fixed message, and
 * the other takes a custom one.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class NotFoundException extends AbstractVeldedexException {

    public NotFoundException() {
        super("Not found on Veldedex.");
    }

    public NotFoundException(String message) {
        super(message);
    }
}
