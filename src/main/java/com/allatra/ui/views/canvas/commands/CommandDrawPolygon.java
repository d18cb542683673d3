/*
 * Works like the polyline command, except that onBuild closes the path with a segment back to the
 * first point.
 */
package com.allatra.ui.views.canvas.commands;

import com.google.gson.JsonArray;

public class CommandDrawPolygon extends CommandDrawPolyLine {

    protected CommandDrawPolygon() {
    }

    public CommandDrawPolygon(JsonArray jsonValues) {
        super(jsonValues);
    }

    @Override
    public void onBuild() {
        super.onBuild();
        path.close();
    }
}
