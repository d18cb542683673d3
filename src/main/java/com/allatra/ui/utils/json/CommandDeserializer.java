/*
 * Maps a json array whose first element names a canvas drawing operation to the matching
 * CanvasCommand subclass. Each drawing constructor receives the whole array, including the name at
 * index 0, and reads its own arguments from it. Adding a command name therefore needs a new case
 * in this switch as well as a constructor that accepts the array.
 */
package com.allatra.ui.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.canvas.commands.CanvasCommand;
import com.allatra.ui.views.canvas.commands.CommandClearRect;
import com.allatra.ui.views.canvas.commands.CommandDrawArc;
import com.allatra.ui.views.canvas.commands.CommandDrawFillPolygon;
import com.allatra.ui.views.canvas.commands.CommandDrawGradientPolygon;
import com.allatra.ui.views.canvas.commands.CommandDrawLine;
import com.allatra.ui.views.canvas.commands.CommandDrawPolyLine;
import com.allatra.ui.views.canvas.commands.CommandDrawPolygon;
import com.allatra.ui.views.canvas.commands.CommandDrawRoundFrame;

import java.lang.reflect.Type;

public class CommandDeserializer implements JsonDeserializer<CanvasCommand> {
    @Override
    public CanvasCommand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Input must be a non-empty array. Gson's getAsJsonArray throws when the element is not an
        // array, and get(0) throws on an empty one.
        JsonArray args = json.getAsJsonArray();
        String cmd = args.get(0).getAsString();
        CanvasCommand command;
        switch (cmd) {
            case "drawLine":
                command = new CommandDrawLine(args);
                break;
            case "drawPolygon":
                command = new CommandDrawPolygon(args);
                break;
            case "drawArc":
                command = new CommandDrawArc(args);
                break;
            case "drawPolyline":
                command = new CommandDrawPolyLine(args);
                break;
            case "fillPolygon":
                command = new CommandDrawFillPolygon(args);
                break;
            case "fillPolygonWithRadialGradient":
                command = new CommandDrawGradientPolygon(args);
                break;
            case "drawRoundedFrame":
                command = new CommandDrawRoundFrame(args);
                break;
            // clearRect is built without the array, so any further entries are ignored.
            case "clearRect":
                command = new CommandClearRect();
                break;
            default:
                // Names are compared with String.equals, so matching is case-sensitive and
                // "drawPolyLine" lands here. If Assertions.fail returns, null is handed back to
                // Gson.
                Assertions.fail("Unknown command type %s in %s", cmd, args.toString());
                command = null;
        }
        return command;
    }
}
