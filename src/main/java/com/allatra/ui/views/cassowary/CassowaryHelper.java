/*
 * Turns the named constraints carried by CassowaryParams into ConstraintLayout.LayoutParams fields
 * for a child, then passes the child to the inherited percent calculation. Names become view ids
 * through the ViewRegistry stored in the child's R.integer.registry tag, so each child with
 * CassowaryParams must carry that tag. The same params object is cast to both CassowaryParams and
 * ConstraintLayout.LayoutParams, so it must be both.
 */
package com.allatra.ui.views.cassowary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.percent.PercentHelper;

public class CassowaryHelper extends PercentHelper {

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CassowaryParams && super.checkLayoutParams(p);
    }

    @Override
    public void calculateChildParams(int parentWidth, int parentHeight, View child) {
        applyConstraints(parentWidth, parentHeight, child);
        // Runs after applyConstraints, so whatever the inherited pass sets on the params comes
        // after the constraint fields and the wrap-content rewrite.
        super.calculateChildParams(parentWidth, parentHeight, child);
    }

    private void applyConstraints(int parentWidth, int parentHeight, View child) {
        if (!(child.getLayoutParams() instanceof CassowaryParams)) {
            return;
        }

        Context context = child.getContext();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
        CassowaryParams cassowaryParams = (CassowaryParams) child.getLayoutParams();
        Constraints constraints = cassowaryParams.getRawConstraints();
        ViewRegistry registry = (ViewRegistry) child.getTag(R.integer.registry);

        // A wrap-content size becomes 0 with spread behaviour, so the child stretches between its
        // anchors instead of sizing to its content.
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = 0;
            lp.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
        }

        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = 0;
            lp.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
        }

        // Each edge is assigned even when its name is absent, so whatever getNativeId returns for
        // a null name replaces any earlier value.
        lp.bottomToBottom = registry.getNativeId(constraints.bottomToBottom);
        lp.bottomToTop = registry.getNativeId(constraints.bottomToTop);
        lp.startToStart = registry.getNativeId(constraints.leftToLeft);
        lp.startToEnd = registry.getNativeId(constraints.leftToRight);
        lp.endToStart = registry.getNativeId(constraints.rightToLeft);
        lp.endToEnd = registry.getNativeId(constraints.rightToRight);
        lp.topToBottom = registry.getNativeId(constraints.topToBottom);
        lp.topToTop = registry.getNativeId(constraints.topToTop);
        lp.baselineToBaseline = registry.getNativeId(constraints.baselineToBaseline);

        // The centre shortcuts run after the single edges and override them, and centerXTo and
        // centerYTo come last. For example, centerTo "a" with centerXTo "b" anchors start and end
        // to b, and top and bottom to a.
        if (constraints.centerTo != null) {
            lp.bottomToBottom = registry.getNativeId(constraints.centerTo);
            lp.startToStart = registry.getNativeId(constraints.centerTo);
            lp.endToEnd = registry.getNativeId(constraints.centerTo);
            lp.topToTop = registry.getNativeId(constraints.centerTo);
        }

        if (constraints.centerXTo != null) {
            lp.startToStart = registry.getNativeId(constraints.centerXTo);
            lp.endToEnd = registry.getNativeId(constraints.centerXTo);
        }

        if (constraints.centerYTo != null) {
            lp.bottomToBottom = registry.getNativeId(constraints.centerYTo);
            lp.topToTop = registry.getNativeId(constraints.centerYTo);
        }

        // Biases are set only when given; otherwise the params keep their existing bias.
        if (constraints.horizontalBias != null) {
            lp.horizontalBias = constraints.horizontalBias;
        }

        if (constraints.verticalBias != null) {
            lp.verticalBias = constraints.verticalBias;
        }

        // A minimum of 0 and a maximum of Float.MAX_VALUE count as unset and are skipped. The int
        // cast truncates the pixel result, so 99.7 px becomes 99.
        if (cassowaryParams.percent().min_width != null && cassowaryParams.percent().min_width.size > 0) {
            lp.matchConstraintMinWidth =
                    (int) cassowaryParams.percent().min_width.getSizeInPixel(context, parentWidth);
        }

        if (cassowaryParams.percent().max_width != null && cassowaryParams.percent().max_width.size < Float.MAX_VALUE) {
            lp.matchConstraintMaxWidth =
                    (int) cassowaryParams.percent().max_width.getSizeInPixel(context, parentWidth);
        }

        if (cassowaryParams.percent().min_height != null && cassowaryParams.percent().min_height.size > 0) {
            lp.matchConstraintMinHeight =
                    (int) cassowaryParams.percent().min_height.getSizeInPixel(context, parentHeight);
        }

        if (cassowaryParams.percent().max_height != null && cassowaryParams.percent().max_height.size < Float.MAX_VALUE) {
            lp.matchConstraintMaxHeight =
                    (int) cassowaryParams.percent().max_height.getSizeInPixel(context, parentHeight);
        }

        // validate recomputes the params' derived state from the fields set above. setLayoutParams
        // then hands the params back to the child so the change takes effect.
        lp.validate();
        child.setLayoutParams(lp);
    }
}
