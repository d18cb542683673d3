/*
 * Applies a shape to a ProgressShape. The first injection generates a drawable and installs it;
 * later injections update the drawable already installed.
 */
package com.allatra.ui.views.progress;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.progress.shapes.Shape;

public class ProgressShapeData extends ProgressData {
    @SerializedName("shape")
    public Shape shape;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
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

        // Reusing the installed drawable keeps it across repeated injections instead of building a
        // new one each time.
        Drawable drawable = progressShape.getShapeDrawable();
        if (drawable != null) {
            shape.update(drawable);
        } else {
            drawable = shape.generateDrawable(progressShape.getContext());
            progressShape.setShapeDrawable(drawable);
        }
    }
}
