/*
 * Flips its checked flag on each click, swaps a background image between checked and unchecked
 * URLs, and reports each state change in a DRAWING_CALLBACK message. modify reads the callback id,
 * the two URLs, color replacements and, if given, a new state. setBackgroundImage sends the
 * image's clicks to its parent, so tapping the image also toggles.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.view.ViewGroup;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBox extends View implements android.view.View.OnClickListener, Clickable, IBackground {
    private int _onCheckState;
    /**
     * Filled from "stateUrls", index 0 for checked and index 1 for unchecked.
     */
    private String _checkedStateUrl;
    private String _uncheckedStateUrl;

    private boolean _isChecked;
    private int _indexAtListView = 0;
    private Image _background = null;
    /**
     * Read after isChecked in modify, so replacement colors sent in the same settings take effect
     * only on the next state change.
     */
    private JSONObject replaceColors;

    public CheckBox(DrawingAPI api, ViewGroup parent, JSONObject settings) throws JSONException {
        super(api, parent, settings);
        setOnClickListener(this);
    }

    @Override
    public void modify(JSONObject settings) throws JSONException {
        super.modify(settings);
        String checkedUrl;
        String uncheckedUrl;
        if (settings.has("onCheckState"))
            _onCheckState = settings.getInt("onCheckState");
        if (settings.has("stateUrls")) {
            JSONArray stateUrls = settings.getJSONArray("stateUrls");
            checkedUrl = stateUrls.getString(0);
            uncheckedUrl = stateUrls.getString(1);
            _checkedStateUrl = checkedUrl;
            _uncheckedStateUrl = uncheckedUrl;
        }
        if (settings.has("isChecked")) {
            // The callback fires unless triggerOnCheckState is false, and the background image
            // follows the new state.
            boolean callbackRequired = settings.has("triggerOnCheckState") ? settings.getBoolean("triggerOnCheckState") : true;
            setCheckState(settings.getBoolean("isChecked"), callbackRequired);
        }
        if (settings.has("replaceColors"))
            replaceColors = settings.getJSONObject("replaceColors");
    }

    public void setCheckState(boolean isChecked, boolean callbackRequired) {
        _isChecked = isChecked;
        if (_background != null) {
            String url = isChecked ? _checkedStateUrl : _uncheckedStateUrl;
            // Example: a URL ending in ".bin" is loaded as BIN, any other as RASTER.
            ImageResourceLoader.ImageType type = url.endsWith(".bin") ? ImageResourceLoader.ImageType.BIN : ImageResourceLoader.ImageType.RASTER;
            _background.modifyUrl(url, type, replaceColors);
        }
        if (callbackRequired)
            triggerOnCheckState();
    }

    public void setBackgroundImage(Image backgroundImage) {
        _background = backgroundImage;
        _background.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((View) v.getParent()).performClick();
            }
        });
    }

    @Override
    public void onClick(android.view.View v) {
        // User clicks always fire the callback, unlike state set through modify.
        setCheckState(!_isChecked, true);
    }

    public void setIndexAtListView(int index) {
        _indexAtListView = index;

    }

    public boolean isChecked() {
        return _isChecked;
    }

    /**
     * Sends a DRAWING_CALLBACK message, as Button does, with the state and list index.
     */
    private void triggerOnCheckState() {
        JSONObject params = new JSONObject();
        try {
            params.put("callback", _onCheckState);
            // Sent with the new state, so the receiver needs no separate query.
            params.put("isChecked", _isChecked).put("index", _indexAtListView);
            Object tagObect = getTag();
            if (tagObect != null)
                params.put("tag", tagObect.toString());
            params.put("hash", getActivityHash());

            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
