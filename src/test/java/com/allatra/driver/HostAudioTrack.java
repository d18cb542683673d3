/*
 * Paces an AudioTrack's 16-bit writes to wall-clock time and reports the notification marker from
 * them. Each native_write_short adds its frames to one running count, sleeps until the frames so
 * far would have played since the first write, then posts the marker event if the count has
 * reached an armed marker. getPlaybackHeadPosition answers that same count, and
 * native_set_marker_pos arms the marker.
 */
package com.allatra.driver;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * The AudioTrack's shadow for the driver: written samples play in real time, the playback head follows
 * them, and the notification marker is reported once the head passes it, as on a device.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
    /** The native event of a marker reached. */
    private static final int NATIVE_EVENT_MARKER = 3;
    @RealObject
    private AudioTrack track;
    /**
     * Frames written since the first write; a frame is one sample for each channel.
     */
    private long written;
    /**
     * System.nanoTime of the first write; 0 until then.
     */
    private long started;
    /**
     * Marker position in frames; 0 means no marker is armed.
     */
    private int marker;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        if (started == 0) started = System.nanoTime();
        // Shorts become frames: 4410 shorts in stereo are 2205 frames.
        written += sizeInShorts / track.getChannelCount();
        // Time left until the written frames have played: at 44100 Hz, 22050 frames are due half a
        // second after the first write.
        long wait = started + written * 1_000_000_000L / track.getSampleRate() - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The marker fires once, because it is cleared before the event is posted; it fires again
        // only after native_set_marker_pos arms a new one.
        if (marker > 0 && written >= marker) {
            marker = 0;
            // The event goes through AudioTrack's own entry point for native events, so the track
            // handles it as a marker event from native code.
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, NATIVE_EVENT_MARKER),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        }
        return sizeInShorts;
    }

    @Implementation
    protected int native_set_marker_pos(int marker) {
        this.marker = marker;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) written;
    }
}
