/*
 * Checked exception that carries a message describing a malformed expression.
 */
package com.allatra.commons.expressions.exceptions;

public class ExpressionFormatException extends Exception {
    public ExpressionFormatException(String message) {
        super(message);
    }
}
