/*
 * Greater-than node: both children's numbers are widened to double before comparing, so "x>2" with
 * x mapped to Integer 5 is true; numeric form is 0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class MoreNode extends ExpressionNode {

    public MoreNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public boolean evalAsBool(Map<String, Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() > right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public Number evalAsNumber(Map<String, Object> mapping) {return 0;}

    @Override
    public boolean isLogicalExpression() {
        return true;
    }
}
