/*
 * Addition node: adds both children's numbers as doubles, so "1+2" evaluates to the Double 3.0 and
 * mapped Integers are widened first.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class SumNode extends ExpressionNode {

    public SumNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() + right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return false; }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
