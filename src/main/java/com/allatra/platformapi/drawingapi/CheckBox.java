/*
 * Keeps a checked flag, shows it by setting the background image to the checked or unchecked URL,
 * and reports it by posting message 4005 carrying the onCheckState callback id, isChecked, list
 * index and tag. A user click toggles the flag and always reports. A click on the background image
 * is passed to the background's parent through performClick, so it ends in the same onClick.
 * modify can set the state directly, reporting it unless triggerOnCheckState is false.
 */
package com.allatra.platformapi.drawingapi;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CheckBox component: toggles between a checked and an unchecked state.
 *
 * The state is shown through the background image, whose URLs can be changed by 'modify' an instance of the CheckBox class
 *
 *
 */
public class CheckBox extends View implements android.view.View.OnClickListener, Clickable, IBackground {

    /**
     * Callback id sent with each check-state message.
     */
    private int _onCheckState;
    /**
     * From stateUrls[0]; the unchecked URL comes from stateUrls[1].
     */
    private String _checkedStateUrl;
    private String _uncheckedStateUrl;
    private boolean _isChecked;

    private int _indexAtListView = 0;

    private Image _background = null;

    @Override
    public void setBackgroundImage(Image image) {
        _background = image;
        // Routes background clicks through the parent's performClick and on to onClick.
        _background.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((View) v.getParent()).performClick();
            }
        });
    }

    @Override
    public void onClick(android.view.View clickedView) {
        setCheckState(!_isChecked, true);
    }

    public CheckBox(DrawingAPI api, ViewGroup parent, JSONObject config) throws JSONException {
        super(api, parent, config);
        // The checkbox handles its own clicks.
        this.setOnClickListener(this);
    }

    @Override
    public void modify(JSONObject config) throws JSONException {
        super.modify(config);

        if (config.has("onCheckState")) {
            this._onCheckState = config.getInt("onCheckState");
        }

        // Both entries must be present, otherwise getString throws JSONException and the rest of
        // modify is skipped.
        if (config.has("stateUrls")) {
            JSONArray stateUrls = config.getJSONArray("stateUrls");
            this._checkedStateUrl = stateUrls.getString(0);
            this._uncheckedStateUrl = stateUrls.getString(1);
        }

        if (config.has("isChecked")) {
            boolean triggerOnCheckState = true;

            if (config.has("triggerOnCheckState")) {
                triggerOnCheckState = config.getBoolean("triggerOnCheckState");
            }

            // Set silently first, so the report below happens at most once and can be suppressed.
            setCheckState(config.getBoolean("isChecked"), false);

            if (triggerOnCheckState) {
                triggerOnCheckState();
            }
        }
    }

    /**
     * Without a background only the flag changes; the URL is applied on the next call after
     * setBackgroundImage.
     */
    public void setCheckState(boolean isChecked, boolean informMain) {
        this._isChecked = isChecked;

        if (_background != null) {
            String url = this._isChecked ? _checkedStateUrl : _uncheckedStateUrl;
            _background.setUrl(url);
        }

        if (informMain) {
            triggerOnCheckState();
        }
    }

    @Override
    public void setIndexAtListView(int index) {
        _indexAtListView = index;
    }

    public boolean isChecked() {
        return _isChecked;
    }

    /**
     * Calls the onCheckState async hook in MAIN app
     */
    private void triggerOnCheckState() {
        JSONObject checkStateObject = new JSONObject();
        try {
            checkStateObject.put("callback", _onCheckState);
            checkStateObject.put("isChecked", _isChecked).put("index", _indexAtListView);
            // The tag is sent as its toString() value.
            if (getTag() != null) {
                checkStateObject.put("tag", getTag().toString());
            }

            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, checkStateObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
