/*
 * Runs its nested reactions when a condition over the event data turns true. The condition string
 * is parsed once into an expression and cached. Each event evaluates it against the data map and
 * fires the reactions only on a change from false to true.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.expressions.ExpressionNode;
import com.allatra.commons.expressions.ExpressionParser;
import com.allatra.commons.expressions.exceptions.ExpressionFormatException;
import com.allatra.commons.utils.assertions.Assertions;

import java.util.List;
import java.util.Map;

public class PredicateReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("condition")
    public String condition;

    @SerializedName("reactions")
    public List<Reaction> reactions;

    /**
     * transient keeps the parsed expression and the last result out of Gson serialization.
     */
    private transient ExpressionNode expression;
    private transient boolean last = false;

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        try {
            if (expression == null) {
                expression = ExpressionParser.parseExpressionNode(condition);
            }
            boolean result = expression.evalAsBool(data);
            // The reactions fire only on an edge: results true, true, false, true fire them on the
            // first and fourth events only.
            if (!last && result) {
                for (Reaction reaction : reactions) {
                    reaction.onViewEvent(nativeView, event, data);
                }
            }
            last = result;
        } catch (ExpressionFormatException e) {
            Assertions.fail(e, "Something wrong with script '%s'", condition);
        }
    }
}
