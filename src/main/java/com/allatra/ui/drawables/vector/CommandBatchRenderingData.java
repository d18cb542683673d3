/*
 * Turns a CommandBatch's unscaled paths, rectangles and matrices into scaled Android objects. Each
 * output array has one slot per source slot, and null source slots stay null. The single
 * widthScale is used for both axes, so shapes keep their proportions.
 */
package com.allatra.ui.drawables.vector;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class CommandBatchRenderingData {
    public Path[] paths;
    public RectF[] alphas;
    public Matrix[] matrices;

    public CommandBatchRenderingData(CommandBatch batch, float widthScale) {
        float heightScale = widthScale;
        paths = new Path[batch.paths.length];
        for (int i = 0; i < batch.paths.length; i++) {
            if (batch.paths[i] != null) {
                // Paths are built in index order, so a source id only yields a base when it points
                // at an earlier slot that is already built. Ids of zero or below start from an
                // empty path.
                Path basePath = batch.paths[i].getSourceId() > 0 ? paths[batch.paths[i].getSourceId()] : null;
                paths[i] = batch.paths[i].createPath(basePath, widthScale, heightScale);
            }
        }

        alphas = new RectF[batch.rectFs.length];
        for (int i = 0; i < batch.rectFs.length; i++) {
            if (batch.rectFs[i] != null) {
                alphas[i] = new RectF(batch.rectFs[i].left * widthScale, batch.rectFs[i].top * heightScale,
                                      batch.rectFs[i].right * widthScale, batch.rectFs[i].bottom * heightScale);
            }
        }

        matrices = new Matrix[batch.matrixArguments.length];
        for (int i = 0; i < matrices.length; i++) {
            if (batch.matrixArguments[i] != null) {
                float[] values = new float[9];
                batch.matrixArguments[i].getValues(values);
                // Only the translation entries are scaled, and scale and skew stay as they are;
                // e.g. a translate of (10, 20) with scale 2 becomes (20, 40).
                values[Matrix.MTRANS_X] *= widthScale;
                values[Matrix.MTRANS_Y] *= heightScale;
                matrices[i] = new Matrix();
                matrices[i].setValues(values);
            }
        }
    }
}
