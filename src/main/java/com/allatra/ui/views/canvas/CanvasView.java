package com.allatra.ui.views.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.canvas.commands.CanvasCommand;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CanvasView extends View {

    private List<CanvasCommand> commands = new ArrayList<>();
    private ColorReplacer colorReplacer = new ColorReplacer();

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change recomputes pixel coordinates and rebuilds paths and paints.
        recalculateCommands(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long start = System.currentTimeMillis();
        for (CanvasCommand command : commands) {
            command.onDraw(canvas);
        }
        long finish = System.currentTimeMillis();
        long timeElapsed = finish - start;
        Timber.d("onDraw in %sMS", timeElapsed);
    }

    public void setColorReplacer(ColorReplacer colorReplacer) {
        this.colorReplacer = colorReplacer;
        // Colors are rewritten inside the commands from the colors they were parsed with, so a
        // later replacer does not act on already replaced colors. The paints are built again.
        replaceColors();
        recalculateCommands(getWidth(), getHeight());
        invalidate();
    }

    public void setCommands(List<CanvasCommand> commands) {
        this.commands.clear();
        // The commands are copied into the view's own list, but the command objects stay shared
        // with the caller.
        this.commands.addAll(commands);
        replaceColors();
        // This needs layout params to be set. MATCH_PARENT and WRAP_CONTENT are negative, so the
        // current size is used; before layout the build waits for onSizeChanged.
        recalculateCommands(getLayoutParams().width > 0 ? getLayoutParams().width : getWidth(),
                getLayoutParams().height > 0 ? getLayoutParams().height : getHeight());
        invalidate();
    }

    private void replaceColors() {
        for (CanvasCommand command : commands) {
            command.replaceColors(colorReplacer);
        }
    }

    private void recalculateCommands(float w, float h) {
        // A zero or negative size skips the pass and keeps earlier results.
        if (w <= 0 || h <= 0) {
            return;
        }
        for (CanvasCommand command : commands) {
            // This must come before onBuild, which reads the pixel values computed here.
            command.calculateCoordinates(getContext(), w, h);
            command.onBuild();
        }
    }
}
