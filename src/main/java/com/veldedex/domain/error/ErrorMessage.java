/*
 * Holder for an error's message text, exposed only through a getter.
 */
package com.veldedex.domain.error;

public class ErrorMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
