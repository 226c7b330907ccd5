/*
 * Error for failing to reach or talk to the server, carrying a message given by the caller.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class ConnectionException extends AbstractVeldedexException {

    public ConnectionException(String message) {
        super(message);
    }
}
