/* Stand-in for the Zoom meeting SDK: see ZoomSDK. The options that hide parts of the meeting screen. */
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_invite;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_share;
    public boolean no_driving_mode;
    public boolean no_disconnect_audio;
    public boolean no_bottom_toolbar;
    public int invite_options;
    public int meeting_views_options;
}
