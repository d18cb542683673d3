/*
 * Expression format error whose message is always the same text about parentheses.
 */
package com.allatra.commons.expressions.exceptions;

public class ParenthesesException extends ExpressionFormatException {
    public ParenthesesException() {
        super("Something wrong with parentheses!");
    }
}
