/*
 * Filled polygon: parses only points at index 1 and color at index 2, then reuses the closed path
 * from CommandDrawPolygon. The implicit no-arg parent constructor leaves a 0px stroke and no
 * dashes.
 */
package com.allatra.libui.views.canvas.commands;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.libui.views.view.DimensionUnit;

import timber.log.Timber;

public class CommandDrawFillPolygon extends CommandDrawPolygon {

    public CommandDrawFillPolygon(JsonArray kwargs) {
        Timber.d("create with %s", kwargs);

        JsonArray rawPoints = kwargs.get(1).getAsJsonArray();

        for (int i = 0; i < rawPoints.size(); i++) {
            JsonArray pointArray = rawPoints.get(i).getAsJsonArray();
            DimensionUnit x = new DimensionUnit(pointArray.get(0).getAsString());
            DimensionUnit y = new DimensionUnit(pointArray.get(1).getAsString());
            rawPointList.add(new Holder2 <>(x, y));
        }

        color = Color.parseColor(kwargs.get(2).getAsString());
        sourceColor = color;
    }

    @Override
    public void onBuild() {
        super.onBuild();
        // The parent sets STROKE; switching to FILL afterwards fills the closed path.
        paint.setStyle(Paint.Style.FILL);
    }

}
