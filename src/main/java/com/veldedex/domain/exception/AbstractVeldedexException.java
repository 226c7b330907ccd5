/*
 * Checked base exception for the plug-in's errors; each subclass supplies its message.
 */
package com.veldedex.domain.exception;

public abstract class AbstractVeldedexException extends Exception {

    protected AbstractVeldedexException(String message) {
        super(message);
    }
}
