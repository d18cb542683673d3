/*
 * A command whose four methods are all empty, so it computes, builds and draws nothing, and adding
 * it to a command list leaves the canvas unchanged.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;

import com.allatra.libui.drawables.vector.ColorReplacer;

public class CommandClearRect extends CanvasCommand {

    @Override
    public void onBuild() {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void calculateCoordinates(Context context, float width, float height) {

    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {

    }
}
