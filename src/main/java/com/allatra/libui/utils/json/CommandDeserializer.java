/*
 * Builds a CanvasCommand from a JSON array whose first element names the command. The whole array
 * is handed to the matching command constructor. An unknown name reaches Assertions.fail and
 * yields null.
 */
package com.allatra.libui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.canvas.commands.CanvasCommand;
import com.allatra.libui.views.canvas.commands.CommandClearRect;
import com.allatra.libui.views.canvas.commands.CommandDrawArc;
import com.allatra.libui.views.canvas.commands.CommandDrawFillPolygon;
import com.allatra.libui.views.canvas.commands.CommandDrawGradientPolygon;
import com.allatra.libui.views.canvas.commands.CommandDrawLine;
import com.allatra.libui.views.canvas.commands.CommandDrawPolyLine;
import com.allatra.libui.views.canvas.commands.CommandDrawPolygon;
import com.allatra.libui.views.canvas.commands.CommandDrawRoundFrame;

import java.lang.reflect.Type;

public class CommandDeserializer implements JsonDeserializer<CanvasCommand> {
    @Override
    public CanvasCommand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-array value makes getAsJsonArray throw, and an empty array makes get(0) throw.
        JsonArray arr = json.getAsJsonArray();
        String type = arr.get(0).getAsString();

        CanvasCommand command;

        switch (type) {
            case "drawLine":
                // The constructors receive the full array, with the command name still at index 0.
                command = new CommandDrawLine(arr);
                break;

            case "drawPolyline":
                command = new CommandDrawPolyLine(arr);
                break;

            case "drawArc":
                command = new CommandDrawArc(arr);
                break;

            case "drawPolygon":
                command = new CommandDrawPolygon(arr);
                break;

            case "fillPolygon":
                command = new CommandDrawFillPolygon(arr);
                break;

            case "fillPolygonWithRadialGradient":
                command = new CommandDrawGradientPolygon(arr);
                break;

            case "drawRoundedFrame":
                command = new CommandDrawRoundFrame(arr);
                break;

            case "clearRect":
                // clearRect ignores any elements after the name.
                command = new CommandClearRect();
                break;

            default:
                Assertions.fail("Unknown command type %s in %s", type, arr.toString());
                // If Assertions.fail returns, the caller receives null.
                command = null;
                break;
        }

        return command;
    }
}
