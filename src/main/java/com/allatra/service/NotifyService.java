/*
 * Runs as a started service and turns an alarm id into a user notification. onStart looks the id
 * up among the alarms stored through AlarmAPI. If the id is there, it posts a notification with
 * the alarm's title and text that opens StartUpActivity. If it is not, it cancels this service's
 * scheduled PendingIntent under the given request code.
 */
package com.allatra.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.allatra.StartUpActivity;
import com.allatra.libqoocotalk.R;
import com.allatra.platformapi.AlarmAPI;

import org.json.JSONObject;

public class NotifyService extends Service
{
	private static final String TAG = NotifyService.class.getSimpleName();

	public static final String ALLATRA_CHANNEL = "allatra_channel";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	} 

	@Override 
	public void onCreate() {
		super.onCreate();
		Log.d("Testing", "%@%@==> Service got created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override 
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent == null) {
			Log.d(TAG, "onStart received null intent");
			return;
		}

		// Both values are read from the starting intent's extras; a missing requestCode reads as
		// 0.
		String id = intent.getStringExtra("alarmId");
		int reqCode = intent.getIntExtra("requestCode", 0);

		Log.d(TAG, "%@%@==> Service got started " + id + " ReqCode: " + reqCode);

		Handler handler = new Handler();
		AlarmAPI alarmApi = new AlarmAPI(this, handler);
		JSONObject alarms = alarmApi.getAllAlarmsJSON();

		if(alarms.has(id)) {
			JSONObject alarmInfo = alarms.optJSONObject(id);

			String title = alarmInfo.optString("title");
			String text = alarmInfo.optString("text");


			Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent2 = new Intent(getApplicationContext(), StartUpActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent2, 0);

			Notification notification = new NotificationCompat.Builder(this, ALLATRA_CHANNEL)
				.setAutoCancel(true)
				.setContentTitle(title)
				 .setContentText(text)
				 .setSmallIcon(R.drawable.icon)
				 .setContentIntent(contentIntent)
				 .setSound(notificationSound)
				 .addAction(0, "Launch Allatra", contentIntent)
				 .build();
			 // The notification id is fixed at 1, so each alarm replaces the previous notification
			 // instead of stacking.
			 int id2 = 1;
			 mNM.notify(id2, notification);
		}
		else {
			// alarm no longer exists - cancel its scheduled service
			PendingIntent service = PendingIntent.getService(this, reqCode, new Intent(this, NotifyService.class), 0);
			// The cancel matches only a PendingIntent with the same request code and an equivalent
			// intent (extras are not compared), so the reqCode carried in the extras picks which
			// schedule is removed.
			AlarmManager alarmMan = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMan.cancel(service);
		}
	}
}
