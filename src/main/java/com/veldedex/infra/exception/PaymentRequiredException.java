/*
 * Error for a request the subscription does not cover; the message is either a fixed default or
 * one the caller supplies, such as the server's own text.
 */
package com.veldedex.infra.exception;

import com.veldedex.domain.exception.AbstractVeldedexException;

public class PaymentRequiredException extends AbstractVeldedexException {

    public PaymentRequiredException() {
        super("Your Veldedex subscription does not cover this request.");
    }

    public PaymentRequiredException(String message) {
        super(message);
    }
}
