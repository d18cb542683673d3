/*
 * Adapts AudioTrack's position-update listener to an RxJava Action1, forwarding each
 * marker-reached event with its track to the callback and ignoring periodic notifications.
 */
package com.allatra.commons.audio;

import android.media.AudioTrack;

import rx.functions.Action1;

public class OnMarkerReachedListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    private final Action1<AudioTrack> callback;

    public OnMarkerReachedListener(final Action1<AudioTrack> callback) {
        this.callback = callback;
    }

    @Override
    public void onMarkerReached(final AudioTrack track) {
        callback.call(track);
    }

    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
    }
}
