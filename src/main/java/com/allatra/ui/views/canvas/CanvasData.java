/*
 * Carries a color replacement map and a list of drawing commands read from JSON, and hands them to
 * a CanvasView after the parent ViewData injection. An empty map or list is skipped, so it leaves
 * the view's current replacer or commands as they were.
 */
package com.allatra.ui.views.canvas;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.canvas.commands.CanvasCommand;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanvasData extends ViewData {

    @SerializedName("replaceColors")
    public Map<Shade, Shade> replaceColors = new HashMap<>();

    @SerializedName("commands")
    public List<CanvasCommand> commands = new ArrayList<>();

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        // Returns before the cast whenever Assertions.assertInstanceOf returns true; the parent
        // injection above has already run by then.
        if (Assertions.assertInstanceOf(view, CanvasView.class)) {
            return;
        }
        CanvasView canvasView = (CanvasView) view;
        injectColorReplacer(canvasView);
        injectCommands(canvasView);
    }

    private void injectColorReplacer(CanvasView canvasView) {
        if (replaceColors.isEmpty()) {
            return;
        }
        // A new ColorReplacer is built from the map on each call. The view recolors its current
        // commands with it and rebuilds their paints once it has a size.
        canvasView.setColorReplacer(new ColorReplacer(replaceColors));
    }

    private void injectCommands(CanvasView canvasView) {
        if (commands.isEmpty()) {
            return;
        }
        canvasView.setCommands(commands);
    }
}
