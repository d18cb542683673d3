/*
 * Keeps JavaScript callback ids for push notification events and turns each event into a Message
 * on the supplied Handler. Each Message carries a JSON object with the callback id and the event
 * data. Arrive and open listeners are lists of ids that are added and removed from JSON strings,
 * while the id-received listener is a single id. An arriving notification is first appended to a
 * per-user list in the default shared preferences, and only then are its listeners told. Device
 * info that arrives before an id-received listener exists is saved in a private preferences file
 * and replayed when the listener is set.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allatra.libqoocotalk.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NotificationAPI {
  public static final String TAG = "NotificationAPI";

  /**
   * Ids are kept in registration order. An id added twice is fired twice, and one remove drops
   * only one copy.
   */
  private ArrayList<Integer> arriveListeners = null;
  private ArrayList<Integer> openListeners = null;
  /**
   * Stays -1 until set. fireNotificationIdReceive delivers only when this is above 0, so a missing
   * "callback" key, which optInt reads as 0, also counts as no listener.
   */
  private int idReceivedCallback = -1;

  private Context mContext;
  private Handler mHandler;

  public NotificationAPI(Context context, Handler handler) {
    mHandler = handler;
    mContext = context;
    arriveListeners = new ArrayList<Integer>();
    openListeners = new ArrayList<Integer>();
  }

  public void setOnNotificationIdReceiveListener(String data) {

    try {
      JSONObject json = new JSONObject(data);
      idReceivedCallback = json.optInt("callback");

      Log.d(TAG, "set id received callback: " + idReceivedCallback);

      SharedPreferences prefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
      // This entry is filled by fireNotificationIdReceive when no listener was set. It is never
      // removed here, so every later call of this method replays it again.
      String storedString = prefs.getString("PushDeviceInfo", "");

      if(storedString != null && storedString.length() > 0) {
        fireNotificationIdReceive(new JSONObject(storedString));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int setOnNotificationArriveListener(String data) {
    // If data is not valid JSON, nothing is added and 0 is returned. A JSON object without
    // "callback" still adds 0 and returns it.
    int id = 0;
    try {
      JSONObject json = new JSONObject(data);
      id = json.optInt("callback");

      Log.d(TAG, "added callback: " + id);
      arriveListeners.add(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  public int setOnNotificationOpenListener(String data) {
    int id = 0;
    try {
      JSONObject json = new JSONObject(data);
      id =  json.optInt("callback");
      openListeners.add(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  public void removeNotificationArriveListener(String data) {
    try {
      JSONObject json = new JSONObject(data);
      int id =  json.optInt("callbackId");

      // The Integer cast selects remove(Object), which drops the first matching id; a plain int
      // would remove by list index instead.
      arriveListeners.remove((Integer)id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeNotificationOpenLister(String data) {
    try {
      JSONObject json = new JSONObject(data);
      int id =  json.optInt("callbackId");

      openListeners.remove((Integer)id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void fireNotificationArrive(JSONObject data) {
    try {
      final SharedPreferences prefs = PreferenceManager
              .getDefaultSharedPreferences(mContext);
      String loginIdKey = mContext.getString(R.string.userid_key);
      String loginId = prefs.getString(loginIdKey, "0");
      // The list is kept per user: a stored user id 42 gives "42_pushNotificationList", and with
      // no user id saved the key is "0_pushNotificationList".
      String key = loginId + "_pushNotificationList";
      Log.d(TAG, "key: " + key);
      String storedString = prefs.getString(key, "");
      // The stored object maps numeric string keys to notifications, and the new entry takes the
      // highest key plus one. Keys "1" and "3" give "4", and an empty store gives "1". A key that
      // is not a number throws, which is caught below, so neither the store nor the listeners are
      // updated.
      int maxId = 0;
      JSONObject notifications;
      if(storedString.length() > 0) {
        notifications = new JSONObject(storedString);
        Iterator keys = notifications.keys();
        while (keys.hasNext()) {
          String idString = (String) keys.next();
          int id = Integer.parseInt(idString);
          if (id > maxId) {
            maxId = id;
          }
        }
      } else {
        notifications = new JSONObject();
      }
      JSONObject newNotification = data;

      maxId++;
      notifications.put("" + maxId, newNotification);

      String mergedString = notifications.toString();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, mergedString);
      // commit writes synchronously, so the list is saved before any listener message goes out.
      editor.commit();

      for (int i = 0; i < arriveListeners.size(); ++i) {
        int callbackId = arriveListeners.get(i);
        Log.d(TAG, "fire notitication arrive event for callbackId " + callbackId);

        JSONObject args = new JSONObject();
        args.put("callback", callbackId);
        args.put("data", data);
        // notification arrived message
        Message msg = mHandler.obtainMessage(JavaBridge.NOTIFICATION_ARRIVE_CALLBACK, args);
        mHandler.sendMessage(msg);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void fireNotificationOpen(JSONObject data) {
    try {
      for (int i = 0; i < openListeners.size(); ++i) {
        int callbackId = openListeners.get(i);
        Log.d(TAG, "fire notitication open event for callbackId " + callbackId);

        JSONObject args = new JSONObject();
        args.put("callback", callbackId);
        args.put("data", data);
        // notification opened message
        Message msg = mHandler.obtainMessage(JavaBridge.NOTIFICATION_OPEN_CALLBACK, args);
        mHandler.sendMessage(msg);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void fireNotificationIdReceive(JSONObject data) {
    try {

      if (idReceivedCallback > 0) {
        Log.d(TAG, "fire notitication id received event for callbackId " + idReceivedCallback);

        JSONObject args = new JSONObject();
        args.put("callback", idReceivedCallback);
        args.put("data", data);
        // notification id received message
        Message msg = mHandler.obtainMessage(JavaBridge.NOTIFICATION_ID_RECEIVE_CALLBACK, args);
        mHandler.sendMessage(msg);

      } else {

        // keep this information until listener is set
        SharedPreferences prefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PushDeviceInfo", data.toString());
        editor.commit();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
