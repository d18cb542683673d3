/*
 * Applies deserialized video properties to an ExoView in a fixed order: source, state, absolute
 * seek, relative seek, then seeker binding. Each step is skipped when its field is absent. The
 * order matters because setSource creates the player, and before that setState and the seeks have
 * no effect.
 */
package com.allatra.ui.views.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.view.OneTimeOnLayoutChangeListener;
import com.allatra.ui.views.view.ViewData;

public class VideoViewData extends ViewData {

    @SerializedName("source")
    public String source;

    @SerializedName("state")
    public String state;

    @SerializedName("seekTo")
    public Long seekTo;

    @SerializedName("seekBy")
    public Long seekBy;

    @SerializedName("seekerId")
    public String seekerId;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        // Returns without further changes when assertInstanceOf reports true for the view.
        if (Assertions.assertInstanceOf(view, ExoView.class)) {
            return;
        }
        ExoView video = (ExoView)view;
        injectSource(video);
        injectState(video);
        injectSeekTo(video);
        injectSeekBy(video);
        injectSeekerId(video);
    }

    private void injectSeekerId(ExoView video) {
        if (seekerId == null) {
            return;
        }

        ViewRegistry registry = (ViewRegistry)video.getTag(R.integer.registry);
        // If the seeker is already registered, it is bound now. Otherwise binding waits for a
        // layout change of the video, by which time the seeker may have been registered.
        if (registry.keySet().contains(seekerId)) {
            video.setSeekerById(seekerId);
        } else {
            video.addOnLayoutChangeListener(new OneTimeOnLayoutChangeListener(() ->
                video.setSeekerById(seekerId)
            ));
        }
    }

    private void injectSeekBy(ExoView video) {
        if (seekBy == null) {
            return;
        }
        video.safeSeekBy(seekBy);
    }

    private void injectSeekTo(ExoView video) {
        if (seekTo == null) {
            return;
        }
        video.safeSeekTo(seekTo);
    }

    private void injectState(ExoView video) {
        // An empty state, including PlayerStateUndefined, is skipped rather than reaching
        // setState's default branch.
        if (TextUtils.isEmpty(state)) {
            return;
        }
        video.setState(state);
    }

    private void injectSource(ExoView video) {
        if (source == null) {
            return;
        }
        video.setSource(source);
    }
}
