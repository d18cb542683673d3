/*
 * Stacks its subviews one after another along x or, when vertical, along y. modify reads
 * orientation, spacing and alignment before subviews because addSubview and applyAlignment depend
 * on them. addSubview writes each child's position in percent from the running _currentPos, and
 * center alignment then moves the children in pixels. A textToUpdate entry changes a Text child
 * found by tag and restacks every child in pixels through recalculateAlignment.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QLinearView extends View {
    private String _alignment;
    private boolean _isVertical;
    // No initializer: the super constructor's modify has already placed the first subviews.
    private float _currentPos;
    private float _spacing;
    private BaseView[] _subviews;

    protected QLinearView(DrawingAPI mAPI, ViewGroup parent, JSONObject params) throws JSONException {
        super(mAPI, parent, params);
    }

    protected int getRelativeSize(int size, int parentSize) {
        // Integer percent of the parent: 25 of 400 gives 100, and 33 of 250 gives 82 after
        // truncation.
        return size * parentSize / 100;
    }

    @Override
    public void modify(JSONObject params) throws JSONException {
        super.modify(params);
        // Defaulted here for the same reason _currentPos has no initializer.
        if (_alignment == null)
            _alignment = "left";

        if (params.has("orientation")) {
            Object orientation = params.get("orientation");
            // Only "vertical" turns vertical stacking on, and nothing sets it back to horizontal.
            if (orientation.equals("vertical"))
                _isVertical = true;
        }

        if (params.has("spacing"))
            _spacing = (float) params.getDouble("spacing");

        if (params.has("alignment"))
            _alignment = params.getString("alignment");

        if (params.has("subviews")) {
            // _currentPos is not reset, so a later subviews list continues after the end of the
            // previous one.
            JSONArray subviews = params.getJSONArray("subviews");
            BaseView[] subviewsArray = new BaseView[subviews.length()];
            for (int i = 0; i < subviews.length(); i++) {
                BaseView view = addSubview(subviews.getJSONObject(i));
                subviewsArray[i] = view;
            }
            _subviews = subviewsArray;
            applyAlignment(_subviews);
        }

        if (params.has("textToUpdate")) {
            JSONObject textUpdateContent = params.getJSONObject("textToUpdate");
            String textViewTag = textUpdateContent.getString("tag");
            String text = textUpdateContent.getString("text");
            try {
                // A missing tag gives null and then a NullPointerException at setText, which this
                // catch does not turn into IllegalArgumentException.
                Text textView = ((Text) findViewWithTag(textViewTag));
                textView.setText(text);
                recalculateAlignment();
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("could apply a text only for a textView widget");
            }
        }
    }

    //region Helpers

    private String getSizeDimension() {
        return _isVertical ? "height"
                : "width";
    }

    private String getPosDimension() {
        return _isVertical ? "y"
                : "x";
    }

    private float getSizeInPercents(View view, int px) {
        return _isVertical ? view.convertToPercentHeight(px)
                : view.convertToPercentWidth(px);
    }

    private int fitTextView(Text textView) throws JSONException {
        // Width is the stored width scaled by the margin factor and height is kept. The return
        // value is the size along the stacking axis in pixels.
        int desiredWidth = (int) (textView.getCurrentState().getInt("width") * textView.getTextMarginFactor());
        int desiredHeight = textView.height;
        textView.setSize(desiredWidth, textView.height);
        return _isVertical ? desiredHeight : desiredWidth;
    }

    //endregion

    private void recalculateAlignment() throws JSONException {
        // Restacks from 0 in pixels with _spacing between views. Because positions are reset first, the
        // centring applied afterwards is not added twice.
        int offset = 0;
        for (BaseView view : _subviews) {
            view.setPosition(_isVertical ? (int) view.getX() : offset,
                    _isVertical ? offset : (int) view.getY());
            offset += view instanceof Text ? fitTextView((Text) view)
                    : _isVertical ? view.getHeightInPx()
                    : view.getWidthInPx();
            offset += Math.round(getSpacingInPx());
        }

        applyAlignment(_subviews);
    }

    private float getSpacingInPx() {
        // _spacing is a percent of this view's own length: 5 of a width of 800 is 40 px.
        return _spacing * (_isVertical ? getNativeHeight() : getNativeWidth()) / 100;
    }

    private BaseView addSubview(JSONObject subviewOpts) throws JSONException {
        // The position is written into the options before the child is created, in the same
        // percent units as the size read next.
        subviewOpts.put(getPosDimension(), _currentPos);
        float sizeOfView = subviewOpts.getInt(getSizeDimension());

        BaseView view = mAPI.createLayout2(subviewOpts, this, false);
        if (subviewOpts.has("aspectRatio"))
            sizeOfView -= _isVertical ? view.convertToPercentHeight(view.getAspectRatioShiftY())
                    : view.convertToPercentWidth(view.getAspectRatioShiftX());

        if (subviewOpts.getString("type").equals("text")) {
            Text textView = (Text) view;
            sizeOfView = getSizeInPercents(textView, fitTextView(textView));
        }

        // Sizes 30 and 20 with spacing 5 place the children at 0 and 35 and leave _currentPos at
        // 60.
        _currentPos += sizeOfView + _spacing;
        return view;
    }

    private void applyAlignment(BaseView[] group) {
        // Any alignment other than "center", including the default "left", leaves positions as
        // placed.
        if (_alignment.equals("center")) {
            float cumulativeSize = 0;
            for (BaseView subview : group) {
                cumulativeSize += _isVertical ? subview.getNativeHeight() + 2 * subview.getAspectRatioShiftY() : subview.getNativeWidth() + 2 * subview.getAspectRatioShiftX();
            }
            cumulativeSize += getSpacingInPx() * (group.length - 1);
            // Half the free length: width 400, two children of 100 and spacing 20 give a total of
            // 220 and a shift of 90.
            float shift = ((_isVertical ? getNativeHeight() : getNativeWidth()) - cumulativeSize) / 2;
            for (BaseView subview : group) {
                subview.setPosition(_isVertical ? (int) subview.getX()               : (int) (subview.getX() + shift),
                                    _isVertical ? (int) (subview.getY() + shift)     : (int) subview.getY());
            }
        }
    }
}
