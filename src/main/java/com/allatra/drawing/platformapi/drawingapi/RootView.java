/*
 * Root container placed at the old card container's margins plus the given x and y, with id 0,
 * opacity 1, background color 0 and visibility on. It ignores explicit resizing and records its
 * first measured size instead. That size is used for wrap-content layout requests and written into
 * the percent layout as pixels.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Point;
import android.view.ViewGroup;

import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

import org.json.JSONException;
import org.json.JSONObject;

class RootView extends BaseView {

    private Point size =  new Point(-1,-1);

    public RootView(DrawingAPI mAPI, android.view.View oldCardContainer, JSONObject params) throws JSONException {
        super(mAPI, mAPI.parentViewGroup, prepareArgs(params, oldCardContainer), false);
    }

    /**
     * Static because it runs inside the super call, before the instance exists. put changes params
     * itself, so the caller's object gets these values too; a left margin of 16 and an x of 4 give
     * x 20.
     */
    private static JSONObject prepareArgs(JSONObject params, android.view.View oldCardContainer) throws JSONException {
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)oldCardContainer.getLayoutParams();
        int leftMarginPixels = params2.leftMargin;
        int leftMarginDP = leftMarginPixels;
        int topMarginPixels = params2.topMargin;
        int topMarginDP = topMarginPixels;
        return params.put("id", 0)
                .put("x", leftMarginDP + params.getInt("x"))
                .put("y", topMarginDP + params.getInt("y"))
                .put("opacity", 1)
                .put("backgroundColor", 0)
                .put("visibility", true);
    }

    // Size is taken from layout, explicit resizing is ignored
    @Override
    public void setSize(int width, int height, boolean animated) {

    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        // Until the first size change, size holds -1, which is the value of MATCH_PARENT.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT  && size != null) {
            params.width = size.x;
            params.height = size.y;
        }

        super.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a change from a zero width or height is recorded, so later resizes keep the first
        // size.
        if(oldw != 0 && oldh != 0){
            return;
        }
        size.x = w;
        size.y = h;
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params == null){
            return;
        }
        // The layout params must be PercentParams, or the cast throws.
        PercentParams percentParamsparams = (PercentParams) params;
        percentParamsparams.percent().percent_width = new DimensionUnit((float) w, "px");
        percentParamsparams.percent().percent_height = new DimensionUnit((float) h, "px");

    }
}
