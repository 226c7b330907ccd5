/*
 * Raised when there is no valid API key; its fixed message tells the user where to set one.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class ApiKeyException extends AbstractVeldedexException {

    public ApiKeyException() {
        super("No valid Veldedex API key: set it in Window > Preferences > Veldedex.");
    }
}
