/*
 * Passes single sign-on credentials and push data to a separately installed companion app.
 * ssoLogin stores three strings in private preferences. showUI and generateNotification read them
 * back through addIntentData and attach them as extras on intents addressed to that app, together
 * with a sender value and the GCM registration id. isReady and prepare hand the install check and
 * the install to PluginManager.
 */
package com.allatra.platformapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import com.allatra.PluginManager;
import com.allatra.R;
import com.allatra.gcm.GcmRegistrar;

public class BeekeeperAPI {
    /**
     * Used both as the prefix of the intent actions and as the explicit target package, so these
     * intents resolve only to that app's activities.
     */
    private static final String BEEKEEPER_PACKAGE = "com.allatra.beekeeper";

    /**
     * The key strings also serve as the intent extra names in addIntentData, so the receiving app
     * reads them under the same names.
     */
    private static final String BEEKEEPER_PREF_NAME = "beekeeper_preferences";
    private static final String SSO_DOMAIN_KEY = "beekeeper_sso_domain";
    private static final String SSO_DATA_KEY = "beekeeper_sso_data";
    private static final String SSO_CHECK_KEY = "beekeeper_sso_check";
    private static final String GCM_SENDER_KEY = "beekeeper_gcm_sender";
    private static final String GCM_REG_ID_KEY = "beekeeper_reg_id";

    /**
     * Appended to the package name, giving actions such as "com.allatra.beekeeper.SHOW_UI".
     */
    private static final String SHOW_UI_INTENT_NAME = ".SHOW_UI";
    private static final String SHOW_NOTIFICATION_INTENT_NAME = ".SHOW_NOTIFICATION";

    /**
     * Conversations use id 1, while posts and comments share id 2. A new post therefore replaces a
     * visible comment notification. The ids are also the PendingIntent request codes.
     */
    private static final int MESSAGE_ID = 1;
    private static final int NOTIFICATION_ID = 2;

    public static final int CONVERSATION_LIMIT = 10;
    public static final int MESSAGE_LIMIT = 10;

    private Context mContext;

    public BeekeeperAPI(Context context) {
        mContext = context;
    }

    // save parameters into its pref
    public void ssoLogin(String domain, String data, String check) {
        SharedPreferences pref = mContext.getSharedPreferences(BEEKEEPER_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(SSO_DOMAIN_KEY, domain);
        edit.putString(SSO_CHECK_KEY, check);
        edit.putString(SSO_DATA_KEY, data);
        // commit() writes synchronously before returning.
        edit.commit();
    }

    public void logout() {

    }

    public void showUI() {
        // setPackage makes the intent explicit to the companion app. addIntentData must run before
        // startActivity so that the extras travel with it.
        Intent intent = new Intent(BEEKEEPER_PACKAGE + SHOW_UI_INTENT_NAME);
        if (intent != null) {
            intent.setPackage(BEEKEEPER_PACKAGE);
            // add extra data to intent from pref
            addIntentData(intent);

            mContext.startActivity(intent);
        }
    }

    // add extra data from pref to intent
    private void addIntentData(Intent intent) {
        SharedPreferences pref = mContext.getSharedPreferences(BEEKEEPER_PREF_NAME, Context.MODE_PRIVATE);
        // Absent keys default to "", so before any ssoLogin the extras are present but empty.
        String domain = pref.getString(SSO_DOMAIN_KEY, "");
        String check = pref.getString(SSO_CHECK_KEY, "");
        String data = pref.getString(SSO_DATA_KEY, "");

        intent.putExtra(SSO_DOMAIN_KEY, domain);
        intent.putExtra(SSO_DATA_KEY, data);
        intent.putExtra(SSO_CHECK_KEY, check);
        intent.putExtra(GCM_SENDER_KEY, "YOUR_GCM_SENDER_ID");
        intent.putExtra(GCM_REG_ID_KEY, GcmRegistrar.getRegistrationId(mContext));
    }

    public boolean isReady() {
        return PluginManager.isPackageInstalled(mContext, BEEKEEPER_PACKAGE);
    }

    public void prepare() {
        PluginManager.installBeekeeperPlugin(mContext);
    }

    /**
     * Example: data_type "comment", text "Hi", post_id "42", data_id "7" gives notification id 2
     * titled "New comment" with one inbox line "Hi". Tapping it opens SHOW_NOTIFICATION with
     * data_type, post_id 42, data_id 7 and the SSO extras. Nothing happens when data, type or text
     * is null.
     */
    public void generateNotification(Intent data) {
        if (data != null) {
            String type = data.getStringExtra("data_type");
            String id = data.getStringExtra("post_id");
            String content = data.getStringExtra("text");
            String dataID = data.getStringExtra("data_id");

            if (type != null && content != null) {
                Intent intent = new Intent(BEEKEEPER_PACKAGE + SHOW_NOTIFICATION_INTENT_NAME);
                intent.setPackage(BEEKEEPER_PACKAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("data_type", type);
                    // A non-numeric post_id makes Integer.valueOf throw NumberFormatException. The
                    // catch below absorbs it, so no notification is posted.
                    if (data.hasExtra("post_id")) intent.putExtra("post_id", Integer.valueOf(id));

                    // add extra data to intent from pref
                    addIntentData(intent);

                    NotificationCompat.Style style;
                    NotificationCompat.Builder builder;

                    style = new NotificationCompat.InboxStyle();
                    builder = new NotificationCompat.Builder(mContext).setStyle(style).setAutoCancel(true)
                            .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.info)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.info))
                            .setDefaults(Notification.DEFAULT_SOUND);

                    // count stays 0, so setNumber(0) is passed to the builder.
                    int count = 0;
                    int notificationID = 0;
                    String subject = "";
                    SharedPreferences pref = mContext.getSharedPreferences(BEEKEEPER_PREF_NAME, Context.MODE_PRIVATE);

                    // Any other type keeps id 0 and an empty subject, and the notification is
                    // still posted under id 0.
                    if (type.equals("conversation")) {
                        notificationID = MESSAGE_ID;
                        subject = "New message";
                    } else if (type.equals("post")) {
                        notificationID = NOTIFICATION_ID;
                        subject = "New post";
                    } else if (type.equals("comment")) {
                        notificationID = NOTIFICATION_ID;
                        subject = "New comment";
                    }

                    // data_id is required here. A missing or non-numeric value throws through
                    // Integer.valueOf, and no notification appears.
                    intent.putExtra("data_id", Integer.valueOf(dataID));

                    ((NotificationCompat.InboxStyle) style).addLine(content);

                    builder.setTicker(subject).setContentTitle(subject).setContentText(content).setNumber(count);
                    // FLAG_UPDATE_CURRENT with the same request code replaces the extras of an
                    // existing pending intent, so a tap opens the latest item of that id.
                    builder.setContentIntent(PendingIntent.getActivity(mContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = builder.build();
                    nm.notify(notificationID, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
