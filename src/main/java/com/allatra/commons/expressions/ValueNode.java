/*
 * Variable leaf: both evaluations look the name up and cast, so a mapped value must be Boolean or
 * Number; a null mapping throws NullPointerException.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class ValueNode extends ExpressionNode {
    private String value;

    public ValueNode(String value) {
        this.value = value;
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return (Boolean) mapping.get(value); }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return (Number) mapping.get(value);
    }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
