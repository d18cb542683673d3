/*
 * Unchecked exception whose message is built with String.format from a format and its arguments.
 */
package com.allatra.libui.utils;

public class FormattedRuntimeException extends RuntimeException {
    public FormattedRuntimeException(String format, Object... args) {
        super(String.format(format, args));
    }
}
