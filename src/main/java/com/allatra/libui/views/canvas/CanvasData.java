/*
 * Gson-filled settings for a CanvasView: a color-replacement map and a list of drawing commands.
 * injectData first runs the ViewData injection, then installs a ColorReplacer and then the
 * commands. Either step is skipped when its collection is empty, so an empty value keeps what the
 * view already holds.
 */
package com.allatra.libui.views.canvas;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.canvas.commands.CanvasCommand;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanvasData extends ViewData {

    @SerializedName("replaceColors")
    public Map<Shade, Shade> replaceColors = new HashMap <>();

    @SerializedName("commands")
    public List<CanvasCommand> commands = new ArrayList <>();

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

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

        ColorReplacer replacer = new ColorReplacer(replaceColors);

        // The replacer is installed before the commands because CanvasView.setCommands recolors
        // each new command with the replacer the view holds at that moment.
        canvasView.setColorReplacer(replacer);
    }

    private void injectCommands(CanvasView canvasView) {
        if (commands.isEmpty()) {
            return;
        }

        canvasView.setCommands(commands);
    }
}
