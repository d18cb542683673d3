/*
 * Adds a shape to the shared progress data for ProgressShape views. The first injection generates
 * a drawable from the shape and installs it. Later injections onto the same view update that
 * drawable in place instead of replacing it.
 */
package com.allatra.libui.views.progress;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.progress.shapes.Shape;

public class ProgressShapeData extends ProgressData {

    @SerializedName("shape")
    public Shape shape;

    @Override
    public void injectData(@Nullable ViewGroup context, View view) {
        super.injectData(context, view);

        // The cast below is reached only when assertInstanceOf reports false.
        if (Assertions.assertInstanceOf(view, ProgressShape.class)) {
            return;
        }

        ProgressShape progressShape = (ProgressShape) view;
        injectShape(progressShape);
    }

    private void injectShape(ProgressShape progressShape) {
        if (shape == null) {
            return;
        }

        // Reusing the existing drawable keeps its current level and settings; a new one is built
        // only when the view has none yet.
        if (progressShape.getShapeDrawable() != null) {
            shape.update(progressShape.getShapeDrawable());
        } else {
            progressShape.setShapeDrawable(shape.generateDrawable(progressShape.getContext()));
        }
    }
}
