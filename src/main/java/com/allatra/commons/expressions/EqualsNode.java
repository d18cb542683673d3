/*
 * Equality node using Number.equals, which also compares boxed types: literals parse to Double, so
 * a mapped Integer 1 does not equal "1"; numeric form is 0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class EqualsNode extends ExpressionNode {

    public EqualsNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).equals(right.evalAsNumber(mapping));
    }

    @Override
    public Number evalAsNumber(Map<String, Object> mapping) {
        return 0;
    }

    @Override
    public boolean isLogicalExpression() {
        return true;
    }
}
