/*
 * Logical OR node: true when either child's evalAsBool is true, and || skips the right child once
 * the left is true; the numeric form is a fixed 0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class OrNode extends ExpressionNode {

    public OrNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {
        return left.evalAsBool(mapping) || right.evalAsBool(mapping);
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return 0;
    }

    @Override
    public boolean isLogicalExpression() {
        return true;
    }
}
