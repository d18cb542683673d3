/*
 * Turns a child's raw Constraints, which name other views by string ids, into
 * ConstraintLayout.LayoutParams fields after PercentHelper's own calculation has run. The native
 * ids come from a ViewRegistry stored on the child under the R.integer.registry tag. The edited
 * params are then validated and set back on the view.
 */
package com.allatra.libui.views.cassowary;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.views.percent.PercentHelper;

public class CassowaryHelper extends PercentHelper {

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepts only params that carry constraints and also pass the percent checks.
        return p instanceof CassowaryParams && super.checkLayoutParams(p);
    }

    @Override
    public void calculateChildParams(int parentWidth, int parentHeight, View view) {
        // Percent calculation runs first; the constraint fields below are written on top of
        // whatever it set.
        super.calculateChildParams(parentWidth, parentHeight, view);
        if (!(view.getLayoutParams() instanceof CassowaryParams)) {
            return;
        }
        Context context = view.getContext();
        // This cast requires the CassowaryParams object to also be a
        // ConstraintLayout.LayoutParams, as CassowaryLayout.LayoutParams is; any other
        // implementation throws ClassCastException here.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        Constraints constraints = ((CassowaryParams) view.getLayoutParams()).getRawConstraints();

        // The view must carry a ViewRegistry under this tag, otherwise the lookups below throw
        // NullPointerException.
        ViewRegistry viewRegistry = (ViewRegistry)view.getTag(R.integer.registry);

        // Wrap-content sizes become match-constraint with wrap behaviour
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        }

        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        }

        // Every anchor is reassigned on each call from its raw string, so an anchor set on the
        // params by other means does not survive a recalculation.
        params.bottomToBottom = viewRegistry.getNativeId(constraints.bottomToBottom);
        params.bottomToTop = viewRegistry.getNativeId(constraints.bottomToTop);

        // Left and right map to start and end, so these anchors mirror in right-to-left layouts.
        params.startToStart = viewRegistry.getNativeId(constraints.leftToLeft);
        params.startToEnd = viewRegistry.getNativeId(constraints.leftToRight);

        params.endToStart = viewRegistry.getNativeId(constraints.rightToLeft);
        params.endToEnd = viewRegistry.getNativeId(constraints.rightToRight);

        params.topToBottom = viewRegistry.getNativeId(constraints.topToBottom);
        params.topToTop = viewRegistry.getNativeId(constraints.topToTop);

        params.baselineToBaseline = viewRegistry.getNativeId(constraints.baselineToBaseline);

        // Centering overrides the single anchors above. centerXTo and centerYTo run after it, so
        // they win on their own axis; for example, centerTo "a" with centerXTo "b" gives top and
        // bottom to a, and start and end to b.
        if (constraints.centerTo != null) {
            params.bottomToBottom = viewRegistry.getNativeId(constraints.centerTo);
            params.startToStart = viewRegistry.getNativeId(constraints.centerTo);
            params.endToEnd = viewRegistry.getNativeId(constraints.centerTo);
            params.topToTop = viewRegistry.getNativeId(constraints.centerTo);
        }

        if (constraints.centerXTo != null) {
            params.startToStart = viewRegistry.getNativeId(constraints.centerXTo);
            params.endToEnd = viewRegistry.getNativeId(constraints.centerXTo);
        }

        if (constraints.centerYTo != null) {
            params.bottomToBottom = viewRegistry.getNativeId(constraints.centerYTo);
            params.topToTop = viewRegistry.getNativeId(constraints.centerYTo);
        }

        // Biases are written only when given, so an absent value leaves the params' current bias
        // untouched.
        if (constraints.horizontalBias != null) {
            params.horizontalBias = constraints.horizontalBias;

        }

        if (constraints.verticalBias != null) {
            params.verticalBias = constraints.verticalBias;
        }

        // Width bounds resolve against the parent width and height bounds against the parent
        // height. The int cast truncates, so 99.7 px becomes 99.
        if (constraints.minWidth != null) {
            params.matchConstraintMinWidth = (int) constraints.minWidth.getSizeInPixel(context, parentWidth);
        }

        if (constraints.maxWidth != null) {
            params.matchConstraintMaxWidth = (int) constraints.maxWidth.getSizeInPixel(context, parentWidth);
        }

        if (constraints.minHeight != null) {
            params.matchConstraintMinHeight = (int) constraints.minHeight.getSizeInPixel(context, parentHeight);
        }

        if (constraints.maxHeight != null) {
            params.matchConstraintMaxHeight = (int) constraints.maxHeight.getSizeInPixel(context, parentHeight);
        }

        // validate() recomputes ConstraintLayout's internal resolved fields from the public ones
        // just edited, and setLayoutParams requests a new layout.
        params.validate();
        view.setLayoutParams(params);
    }
}
