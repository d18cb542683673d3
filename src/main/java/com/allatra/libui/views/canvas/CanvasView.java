package com.allatra.libui.views.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.canvas.commands.CanvasCommand;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Draws a list of CanvasCommands. Each command is recolored, then sized with calculateCoordinates,
 * then built with onBuild, then drawn.
 */
public class CanvasView extends View {

    private List <CanvasCommand> commands = new ArrayList <>();
    private ColorReplacer colorReplacer = new ColorReplacer();

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputes every command for the real size, because command coordinates are relative to
        // the view size.
        recalculateCommands(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long st = System.currentTimeMillis();

        for (CanvasCommand command : commands) {
            command.onDraw(canvas);
        }

        Timber.d("onDraw in %sMS", (System.currentTimeMillis() - st));
    }

    /**
     * Recoloring changes each command's stored color in place, always from the colors it was
     * parsed with, so a later replacer does not act on colors an earlier one replaced.
     */
    public void setColorReplacer(ColorReplacer colorReplacer) {
        this.colorReplacer = colorReplacer;

        replaceColors();
        recalculateCommands(getWidth(), getHeight());

        invalidate();
    }

    public void setCommands(List <CanvasCommand> commands) {
        this.commands.clear();
        this.commands.addAll(commands);

        replaceColors();

        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params hold negative values for MATCH_PARENT and WRAP_CONTENT. In that case the
        // current view size is used; if the view is not laid out yet, coordinates wait for onSizeChanged.
        recalculateCommands(params.width > 0 ? params.width : getWidth(),
                params.height > 0 ? params.height : getHeight());

        invalidate();
    }

    private void replaceColors() {
        for (CanvasCommand command : commands) {
            command.replaceColors(colorReplacer);
        }
    }

    private void recalculateCommands(float w, float h) {
        // With no usable size yet, commands keep their previous coordinates and paint.
        if (w <= 0 || h <= 0) {
            return;
        }

        for (CanvasCommand command : commands) {
            // onBuild reads the coordinates computed here, so it must come after.
            command.calculateCoordinates(getContext(), w, h);
            command.onBuild();
        }
    }

}
