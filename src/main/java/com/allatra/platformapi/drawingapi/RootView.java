package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.ViewGroup;

import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
class RootView extends BaseView {
    private Point size = new Point(-1, -1);

    private static RootView _root;

    public RootView(DrawingAPI api, android.view.View mainView, JSONObject json) throws JSONException {
        /*
        override base constructor's passed view params with json params so
        for RootView we should specify our own x,y coords, based on the real x,y coords of API's mainView
        */
        super(api, api.parentViewGroup, prepareArgs(json, mainView), false);
        // get() returns the most recently constructed root, or null before any exists.
        _root = this;
    }

    private static JSONObject prepareArgs(JSONObject json, android.view.View mainView) throws JSONException {
        // mainView must have margin layout params, otherwise the cast throws.
        ViewGroup.MarginLayoutParams mainParams = (ViewGroup.MarginLayoutParams) mainView.getLayoutParams();

        int mainX = mainParams.leftMargin;
        int mainY = mainParams.topMargin;

        // Mutates the passed json. x and y are offset by mainView's margins, so a left margin of
        // 20 with x 5 gives 25.
        return json.put("id", 0)
                .put("x", mainX + json.getInt("x"))
                .put("y", mainY + json.getInt("y"))
                .put("opacity", 1)
                .put("backgroundColor", 0)
                .put("visibility", true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // -2 is WRAP_CONTENT. It is replaced by the stored size. Before the first measure that
        // size is -1, which is MATCH_PARENT.
        if (params.width == -2 && params.height == -2) {
            if (size == null) super.setLayoutParams(params);
            else {params.width = size.x; params.height = size.y; super.setLayoutParams(params);}
        } else super.setLayoutParams(params);
    }

    @Override // the root view keeps its own size
    public void setSize(int width, int height, boolean saveRatio) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // only the first measured size is stored
        if (oldw != 0 && oldh != 0) return;

        size.x = w; size.y = h;

        if (getLayoutParams() == null) return;

        // set rootView as pixels
        PercentParams pp = (PercentParams) getLayoutParams();
        pp.percent().percent_width = new DimensionUnit((float)w, "px");
        pp.percent().percent_height = new DimensionUnit((float)h, "px");
    }

    public static RootView get() {
        return _root;
    }
}
