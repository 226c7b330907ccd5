/*
 * Turns an exception's printed stack trace into a string by printing it into an in-memory
 * StringWriter.
 */
package com.veldedex.infra.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String getExceptionStackTrace(Exception exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }
}
