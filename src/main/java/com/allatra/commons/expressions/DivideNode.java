/*
 * Division node: both children are read as numbers, widened to double and divided, so 7/2 gives
 * 3.5 and a zero divisor yields Infinity or NaN instead of throwing.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class DivideNode extends ExpressionNode {

    public DivideNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() / right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return false; }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
