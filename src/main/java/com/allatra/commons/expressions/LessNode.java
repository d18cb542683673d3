/*
 * Less-than node: both children's numbers are widened to double before comparing, so a mapped
 * Integer 2 is less than the literal 3.0; numeric form is 0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class LessNode extends ExpressionNode {

    public LessNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() < right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {return 0;}

    @Override
    public boolean isLogicalExpression() {
        return true;
    }
}
