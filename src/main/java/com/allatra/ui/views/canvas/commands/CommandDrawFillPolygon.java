/*
 * Fills a closed polygon in one color. It reuses the parent's point handling and closed path, then
 * switches the paint style to fill.
 */
package com.allatra.ui.views.canvas.commands;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.allatra.ui.views.view.DimensionUnit;

import kotlin.Pair;

import timber.log.Timber;

public class CommandDrawFillPolygon extends CommandDrawPolygon {

    /**
     * JSON layout: 1 is a list of [x, y] unit strings and 2 is the color. The stroke width stays
     * the default 0 px, and no dashes are read.
     */
    public CommandDrawFillPolygon(JsonArray jsonValues) {
        Timber.d("create with %s", jsonValues);
        JsonArray jsonPointList = jsonValues.get(1).getAsJsonArray();
        for (int i = 0; i < jsonPointList.size(); i++) {
            JsonArray pointArray = jsonPointList.get(i).getAsJsonArray();
            rawPointList.add(new Pair<>(new DimensionUnit(pointArray.get(0).getAsString()),
                    new DimensionUnit(pointArray.get(1).getAsString())));
        }

        color = Color.parseColor(jsonValues.get(2).getAsString());
        sourceColor = color;
    }

    @Override
    public void onBuild() {
        super.onBuild();
        paint.setStyle(Paint.Style.FILL);
    }
}
