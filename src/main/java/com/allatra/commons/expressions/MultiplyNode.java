/*
 * Multiplication node: multiplies both children's numbers as doubles, so 2*3 returns the Double
 * 6.0 rather than an Integer; evalAsBool is always false.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class MultiplyNode extends ExpressionNode {

    public MultiplyNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() * right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return false; }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
