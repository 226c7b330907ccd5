/*
 * Error for a request the server refused, with a fixed message that points at the API key
 * preference.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class ForbiddenException extends AbstractVeldedexException {

    public ForbiddenException() {
        super("Veldedex refused the request: check your API key in Window > Preferences > Veldedex.");
    }
}
