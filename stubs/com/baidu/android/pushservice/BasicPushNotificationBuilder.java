/* Stand-in for the Baidu push service (a vendor SDK that no registry serves): only the members the project
   calls. There is no push server here, so nothing binds and no message arrives. */
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
    private int statusbarIcon;

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public int getStatusbarIcon() {
        return statusbarIcon;
    }
}
