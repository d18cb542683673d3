/*
 * Base of the expression tree: operator nodes keep their operands in left and right, and leaves
 * use the empty constructor. The no-argument evaluators pass a null mapping, which suits only
 * trees without ValueNode leaves.
 */
package com.allatra.commons.expressions;

import java.util.Map;

public abstract class ExpressionNode {

    protected ExpressionNode left;
    protected ExpressionNode right;

    public ExpressionNode() {}

    public ExpressionNode(ExpressionNode left, ExpressionNode right) {
        this.left = left;
        this.right = right;
    }

    public boolean evalAsBool() {
        return evalAsBool(null);
    }

    public Number evalAsNumber() {
        return evalAsNumber(null);
    }

    public abstract boolean evalAsBool(Map<String,Object> mapping);
    public abstract Number evalAsNumber(Map<String,Object> mapping);
    public abstract boolean isLogicalExpression();

}
