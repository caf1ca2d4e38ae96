// Stand-in for the JPush SDK's BasicPushNotificationBuilder (no registry serves the SDK), written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;

/** How JPush notifications look: icon and Notification.DEFAULT_* flags. */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
