/*
 * Lays its subviews out one after another along a row or a column, with a set spacing, and can
 * center the whole group. The first layout happens in modify: addSubview writes each child's
 * position into its JSON in percent of the container and advances a running offset before the
 * child is created. A textToUpdate request changes one Text child and then lays the children out
 * again in pixels through recalculateAlignment. Both paths end in applyAlignment, which shifts
 * positions that have just been laid out from 0.
 */
package com.allatra.platformapi.drawingapi;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QLinearView extends View {

    private boolean _isVertical;
    /**
     * Running offset, in percent of the container, at which the next subview is placed. It is
     * reset to 0 for each new subviews list.
     */
    private float _currentPos = 0.f;
    /**
     * Gap between neighbours, as a percent of the container length along the layout axis.
     */
    private float _spacing;
    private String _alignment;

    private BaseView[] _subviews;

    protected QLinearView(DrawingAPI api, ViewGroup parent, JSONObject json) throws JSONException {
        super(api, parent, json);
    }

    protected int getRelativeSize(int size, int parentSize) {
        // Integer percent of parentSize; 25 of 400 gives 100, and 33 of 10 gives 3 because the
        // division truncates.
        return size * parentSize / 100;
    }

    @Override
    public void modify(JSONObject json) throws JSONException {
        super.modify(json);
        // Defaults to left; applyAlignment moves views only for "center".
        if (_alignment == null) _alignment = "left";

        if (json.has("orientation")) {
            if (json.get("orientation").equals("vertical")) {
                _isVertical = true;
            }
        }

        if (json.has("spacing")) _spacing = (float) json.getDouble("spacing");
        if (json.has("alignment")) _alignment = json.getString("alignment");

        if (json.has("subviews")) {
            JSONArray subviews = json.getJSONArray("subviews");

            BaseView[] newSubviews = new BaseView[subviews.length()];
            _currentPos = 0.f;
            for (int i = 0; i < subviews.length(); i++) {
                // Order matters: each addSubview call reads and advances _currentPos left by the
                // previous one.
                newSubviews[i] = addSubview(subviews.getJSONObject(i));
            }

            _subviews = newSubviews;
            applyAlignment(newSubviews);
        }

        if (json.has("textToUpdate")) {
            JSONObject updateTextObj = json.getJSONObject("textToUpdate");
            String tag = updateTextObj.getString("tag");
            String text = updateTextObj.getString("text");

            try {
                Text textView = (Text) this.findViewWithTag(tag);
                textView.setText(text);
                recalculateAlignment();
            } catch (ClassCastException ex) {
                // Any tagged view that is not a Text is reported as an argument error.
                throw new IllegalArgumentException("could apply a text only for a textView widget");
            }
        }
    }

    // these methods depend on the orientation in use
    private String getSizeDimension() {
        return _isVertical ? "height" : "width";
    }

    private String getPosDimension() {
        return _isVertical ? "y" : "x";
    }

    private float getSizeInPercents(View view, int size) {
        return _isVertical ? view.convertToPercentHeight(size) : view.convertToPercentWidth(size);
    }

    private int fitTextView(Text view) throws JSONException {
        // widen the text view by its margin factor
        int width = (int) (view.getCurrentState().getInt("width") * view.getTextMarginFactor());
        int prevHeight = view.height;
        view.setSize(width, view.height);

        int realValue = _isVertical ? prevHeight : width;

        return realValue;
    }

    private void recalculateAlignment() throws JSONException {
        int currentPos = 0;

        // A pixel pass from 0: each view keeps its cross-axis coordinate, and text views are
        // re-fitted because their text may have changed width.
        for (int i = 0; i < _subviews.length; i++) {
            BaseView view = _subviews[i];
            // lay the views out again one after another
            view.setPosition(_isVertical ? (int) view.getX() : currentPos, _isVertical ? currentPos : (int) view.getY());

            if (view instanceof Text) {
                currentPos += fitTextView((Text) view);
            } else {
                currentPos += _isVertical ? view.getHeightInPx() : view.getWidthInPx();
            }
            currentPos += Math.round(getSpacingInPx());
        }

        applyAlignment(_subviews);
    }

    // The spacing is a percent of the container along the axis.
    private float getSpacingInPx() {
        // Example: spacing 5 in a 400-pixel-wide row gives 20 pixels.
        return _spacing * (_isVertical ? getNativeHeight() : getNativeWidth()) / 100;
    }

    private BaseView addSubview(JSONObject subview) throws JSONException {
        // The position is written into the child's JSON before creation, so the view is built at
        // the running offset.
        subview.put(getPosDimension(), _currentPos);
        float sizeToAddOnCurrentPos = subview.getInt(getSizeDimension());

        BaseView view = mAPI.createLayout2(subview, this, false);

        if (subview.has("aspectRatio")) {
            // minus paddings which is appeared because of saving ratio
            sizeToAddOnCurrentPos -= _isVertical ? view.convertToPercentHeight(view.getAspectRatioShiftY()) : view.convertToPercentWidth(view.getAspectRatioShiftX());
        }

        if (subview.getString("type").equals("text")) {
            // get real value based on margin
            Text textView = (Text) view;
            float realValue = getSizeInPercents(textView, fitTextView(textView));

            sizeToAddOnCurrentPos = realValue;
        }

        // Example: in a row with spacing 5 and widths 20 and 30, the views sit at 0 and 25, and
        // the offset ends at 60.
        _currentPos += sizeToAddOnCurrentPos + _spacing;

        return view;
    }

    private void applyAlignment(BaseView[] views) {
        if (_alignment.equals("center")) {
            float curSize = 0.f;

            for (BaseView view : views) {
                // Each view counts its size plus its aspect-ratio inset on both sides, followed by
                // one spacing.
                curSize += (_isVertical ? view.getNativeHeight() + view.getAspectRatioShiftY() * 2 : view.getNativeWidth() + view.getAspectRatioShiftX() * 2) + getSpacingInPx();
            }

            // remove last spacing after views
            curSize -= getSpacingInPx();

            // Free space left along the axis; half of it is added to every position. Example: in a
            // 400-pixel container, views of 100 and 150 with 20-pixel spacing leave 130, so each
            // view moves by 65.
            float center = (_isVertical ? getNativeHeight() : getNativeWidth()) - curSize;

            for (BaseView view : views) {
                if (_isVertical) {
                    view.setPosition((int) view.getX(), (int) (view.getY() + center / 2));
                } else {
                    view.setPosition((int) (view.getX() + center / 2), (int) view.getY());
                }
            }
        }
    }

}
