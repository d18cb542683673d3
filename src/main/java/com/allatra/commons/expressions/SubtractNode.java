/*
 * Subtraction node: left minus right in double arithmetic; with the parser splitting at the
 * rightmost '-', "10-4-3" gives (10-4)-3 = 3.0.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public class SubtractNode extends ExpressionNode {

    public SubtractNode(ExpressionNode left, ExpressionNode right) {
        super(left, right);
    }

    @Override
    public Number evalAsNumber(Map<String,Object> mapping) {
        return left.evalAsNumber(mapping).doubleValue() - right.evalAsNumber(mapping).doubleValue();
    }

    @Override
    public boolean evalAsBool(Map<String,Object> mapping) {return false; }

    @Override
    public boolean isLogicalExpression() {
        return false;
    }
}
