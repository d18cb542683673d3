/* Stand-in for the Zoom meeting SDK: see ZoomSDK. Joining a meeting starts the app's meeting screen, the
   activity of its manifest that extends MeetingActivity. */
package us.zoom.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class MeetingService {
    static MeetingActivity current;

    /** 0 when the meeting screen starts; 1 without a meeting number or a meeting screen. */
    public int joinMeeting(Context context, String meetingNo, String displayName, JoinMeetingOptions options) {
        if (meetingNo == null || meetingNo.isEmpty()) return 1;
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                if (MeetingActivity.class.isAssignableFrom(Class.forName(activity.name))) {
                    context.startActivity(new Intent().setClassName(context, activity.name)
                            .putExtra("meetingNo", meetingNo).putExtra("displayName", displayName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return 0;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        if (current != null) current.leaveCall();
    }
}
