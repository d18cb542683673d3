/*
 * A command whose four steps all do nothing: it computes no coordinates, ignores color
 * replacement, builds nothing and leaves the canvas unchanged when drawn.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;

import com.allatra.ui.drawables.vector.ColorReplacer;

public class CommandClearRect extends CanvasCommand {

    @Override
    public void calculateCoordinates(Context context, float w, float h) {

    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onBuild() {

    }
}
