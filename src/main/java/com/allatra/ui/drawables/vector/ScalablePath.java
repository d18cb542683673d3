/*
 * Records path drawing calls as deferred actions and replays them at a chosen scale, so one shape
 * definition can produce Android Paths at any size. Each builder call appends one action.
 * createPath runs the actions in recording order on a fresh Path, multiplying x by widthScale and
 * y by heightScale at replay time. The source id is only stored here, and callers read it to pick
 * a base path.
 */
package com.allatra.ui.drawables.vector;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action3;

public class ScalablePath {
    /**
     * Each action receives the target path, then the width scale, then the height scale.
     */
    private List<Action3<Path, Float, Float>> commands = new ArrayList<>();
    private int sourceId;

    public ScalablePath(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setFillType(Path.FillType type) {
        commands.add((path, widthScale, heightScale) -> path.setFillType(type));
    }

    public void moveTo(float x, float y) {
        commands.add((path, widthScale, heightScale) -> path.moveTo(x * widthScale, y * heightScale));
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        commands.add((path, widthScale, heightScale) -> path.quadTo(x1 * widthScale, y1 * heightScale, x2 * widthScale,
                                                                    y2 * heightScale));
    }

    public void lineTo(float x, float y) {
        commands.add((path, widthScale, heightScale) -> path.lineTo(x * widthScale, y * heightScale));
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        commands.add((path, widthScale, heightScale) -> path.cubicTo(x1 * widthScale, y1 * heightScale,
                                                                     x2 * widthScale, y2 * heightScale,
                                                                     x3 * widthScale, y3 * heightScale));
    }

    public void close() {
        commands.add((path, widthScale, heightScale) -> path.close());
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * Starts from a copy of basePath when one is given, so the base itself is left unmodified,
     * then appends the recorded actions; e.g. moveTo(5, 10) replayed with scales 2 and 3 moves to
     * (10, 30). Fill type and close carry no coordinates, so they are not scaled.
     */
    public Path createPath(Path basePath, float widthScale, float heightScale) {
        Path result = basePath != null ? new Path(basePath) : new Path();
        for (int i = 0; i < commands.size(); i++) {
            commands.get(i).call(result, widthScale, heightScale);
        }
        return result;
    }
}
