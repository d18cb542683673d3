/*
 * Logical AND node: true only when both children's evalAsBool are true, and && skips the right
 * child once the left is false; the numeric form is a fixed 0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class AndNode extends ExpressionNode {

    public AndNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {
        return left.evalAsBool(mapping) && right.evalAsBool(mapping);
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
