package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Canvas;

/**
 * View for drawing out a SVG to the screen from a command batch renderer
 *
 */
public class SvgView extends android.view.View {

    private CommandBatch.CommandBatchRenderer batchRenderer = null;

    /**
     * Creates a view without a renderer
     * @param context The applications context
     */
    public SvgView(Context context) {
        super(context);
        // Without this, onDraw would not be called for this view.
        this.setWillNotDraw(false);
    }

    /**
     * Uses a hardware layer and stores a reference to the renderer for this view
     * @param context The applications context
     * @param batchRenderer The default renderer for the SVG contained in this view
     */
    public SvgView(Context context, CommandBatch.CommandBatchRenderer batchRenderer) {
        super(context);


            // Only views with a renderer get a hardware layer.
            setLayerType(LAYER_TYPE_HARDWARE, null);


        this.batchRenderer = batchRenderer;
        this.setWillNotDraw(false);
    }

    /**
     * Draws the SVG to the screen
     * @param canvas The canvas to draw on
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (batchRenderer != null) {
            // Save and restore keep the scaling from affecting later drawing on the canvas.
            canvas.save();
            // Maps batch coordinates to the view's layout size, so layout params must be set
            // before drawing. Example: width 200 for a batch 100 wide gives scale 2.
            canvas.scale(this.getLayoutParams().width/batchRenderer.getBatchWidth(),
                    this.getLayoutParams().height/batchRenderer.getBatchHeight());
            batchRenderer.render(canvas);
            canvas.restore();
        }
    }
}
