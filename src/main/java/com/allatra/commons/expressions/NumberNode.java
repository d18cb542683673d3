/*
 * Constant leaf: evalAsNumber returns the stored value and ignores the mapping, so parsed literals
 * come back as Double; evalAsBool is always false.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class NumberNode extends ExpressionNode {

    private Number value;

    public NumberNode(Number value) {
        this.value = value;
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return value;
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return false; }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
