/*
 * Draws a decoded CommandBatch by replaying its command records onto a canvas, using its own
 * copies of the batch's paints so color replacement and stroke scaling never change the shared
 * batch. Each bounds change computes a uniform render scale plus per-axis stretch factors and
 * fetches scale-specific paths, matrices and alphas from the UI core's batch data storage. A tint
 * list turns the current state color into an SRC_IN filter applied around every path draw. The
 * constructor must copy paints before applying color replacement, because onColorsChange writes
 * into those copies.
 */
package com.allatra.ui.drawables.vector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.ui.UICore;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.view.Shade;

import java.util.Map;

import timber.log.Timber;

public class CommandBatchDrawable extends Drawable {
    private final CommandBatch commandBatch;

    private ColorReplacer colorReplacer = new ColorReplacer();
    private CommandBatchRenderingData renderingData;
    private ColorStateList colorStateList;

    /**
     * Starts at -1 so the first tinted state always builds a filter.
     */
    private int lastTintColor = -1;
    private ColorFilter filter;
    private Paint renderPaint = null;
    private Paint[] paints;

    /**
     * Per-axis stretch applied in draw on top of the uniform scale baked into the rendering data.
     */
    private float cwScale = 1, chScale = 1;
    private float renderingMultiplier = 1;
    private int sizeMultiplier = 1;

    public CommandBatchDrawable(CommandBatch commandBatch, ImageResource config) {
        this.commandBatch = commandBatch;
        colorReplacer.replaceColors(config.replaceColors);
        if (config.renderingMultiplier != null) {
            this.renderingMultiplier = config.renderingMultiplier;
        }
        preparePaints();
        onColorsChange();
    }

    @Override
    public void draw(Canvas canvas) {
        long t0 = System.nanoTime();
        canvas.save();
        // Drawing happens in bounds-relative coordinates, and the save and restore pair keeps the
        // translation and scale out of the caller's canvas.
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(cwScale, chScale);
        render(canvas, filter);
        canvas.restore();
        long dur = System.nanoTime() - t0;
        CommonsCoreKt.getPerformanceCore().onStat(3, dur);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        filter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (colorStateList == null) {
            return false;
        }
        // States with no matching entry fall back to the list's default color.
        final int newColor = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        // The filter is rebuilt only when the tint color changes; a filter set through
        // setColorFilter is replaced whenever the tinted color does change.
        if (filter != null && newColor == lastTintColor) {
            return false;
        }
        lastTintColor = newColor;
        filter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        onSizeChange();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.colorStateList = tint;
        if (onStateChange(getState())) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // setSizeMultiplier only affects these values and does not invalidate.
        return sizeMultiplier * commandBatch.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sizeMultiplier * commandBatch.getHeight();
    }

    public void setRenderingMultiplier(float renderingMultiplier) {
        this.renderingMultiplier = renderingMultiplier;
        onSizeChange();
        invalidateSelf();
    }

    public void replaceColors(Map<Shade, Shade> colors) {
        colorReplacer.replaceColors(colors);
        onColorsChange();
        invalidateSelf();
    }

    public void setSizeMultiplier(int sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
    }

    private void render(Canvas c, ColorFilter colorFilter) {
        int done = 0;

        try {
            for (int i = 0, n = commandBatch.commands.length; i < n; i++) {
                VectorCommand current = commandBatch.commands[i];
                switch (current.method) {
                    case 1:
                        c.save();
                        break;
                    case 2:
                        c.restore();
                        break;
                    case 3://draw path
                        renderPaint = paints[current.argumentsIndexes[2]];
                        // The filter is set just for this draw and cleared afterwards, because the
                        // paint is shared by every command that uses the same index.
                        renderPaint.setColorFilter(colorFilter);
                        c.drawPath(renderingData.paths[current.argumentsIndexes[1]], renderPaint);
                        renderPaint.setColorFilter(null);
                        break;
                    case 4:
                        c.concat((renderingData.matrices[current.argumentsIndexes[1]]));
                        break;
                    case 5:
                        c.save();
                        break;
                    case 6:
                        // The second argument selects the alpha from the rendering data and the
                        // third is passed as the layer flags.
                        c.saveLayerAlpha(renderingData.alphas[current.argumentsIndexes[1]], current.argumentsIndexes[2], Canvas.ALL_SAVE_FLAG);
                        break;
                }
                done++;
            }
        } catch (Exception e) {
            // Any failure stops the replay; done tells how many commands ran before it.
            Timber.e(e, "Crashed on %s of %s", done, commandBatch.commands.length);
        }
    }

    private void preparePaints() {
        paints = new Paint[commandBatch.paints.length];
        for (int i = 0; i < paints.length; i++) {
            Paint origin = commandBatch.paints[i];
            if (origin != null) {
                paints[i] = new Paint(origin);
            }
        }
    }

    private void onSizeChange() {
        long t0 = System.nanoTime();
        // Example with 200x100 bounds, a 100x100 batch and multiplier 2: cw is 4, ch is 2, cwMin
        // is 2, so the data is built at scale 2 and drawn with stretch 1 and 0.5, filling the
        // bounds.
        float cw = (getBounds().width() * renderingMultiplier) / commandBatch.getWidth();
        float ch = (getBounds().height() * renderingMultiplier) / commandBatch.getHeight();
        float cwMin = Math.min(cw, ch);
        cwScale = cw / cwMin / renderingMultiplier;
        chScale = ch / cwMin / renderingMultiplier;

        renderingData = UICore.INSTANCE.getBatchDataStorage().get(commandBatch, cwMin);

        for (int i = 0; i < paints.length; i++) {
            Paint origin = commandBatch.paints[i];
            if (origin != null) {
                // Widths are always derived from the batch's original paint, so repeated size
                // changes never compound.
                paints[i].setStrokeWidth(origin.getStrokeWidth() * cwMin);
            }
        }
        long dur = System.nanoTime() - t0;
        CommonsCoreKt.getPerformanceCore().onStat(7, dur);
    }

    private void onColorsChange() {
        if (CollectionUtils.isEmpty(colorReplacer)) {
            return;
        }

        for (int i = 0; i < paints.length; i++) {
            // Colors are looked up from the batch's original paints, so successive replacement
            // maps don't chain onto each other.
            Paint origin = commandBatch.paints[i];
            if (origin != null) {
                int origColor = origin.getColor();
                int replaceColor = colorReplacer.getReplacedColor(origColor);
                paints[i].setColor(replaceColor);
            }
        }
    }
}
