/*
 * Runtime exception whose message is String.format output; for example, ("Bad %s", "id") gives
 * "Bad id".
 */
package com.allatra.ui.utils;

public class FormattedRuntimeException extends RuntimeException {
    public FormattedRuntimeException(String format, Object... params) {
        super(String.format(format, params));
    }
}
