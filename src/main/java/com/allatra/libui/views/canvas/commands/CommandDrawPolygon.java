/*
 * Polyline whose path is closed after the parent builds it, joining the last point to the first.
 */
package com.allatra.libui.views.canvas.commands;

import com.google.gson.JsonArray;

public class CommandDrawPolygon extends CommandDrawPolyLine {

    protected CommandDrawPolygon() {

    }

    public CommandDrawPolygon(JsonArray kwargs) {
        super(kwargs);
    }

    @Override
    public void onBuild() {
        super.onBuild();
        path.close();
    }

}
