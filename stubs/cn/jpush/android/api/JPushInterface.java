// Stand-in for the JPush SDK's JPushInterface (no registry serves the SDK), written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.SparseArray;

public class JPushInterface {
    private static final SparseArray<BasicPushNotificationBuilder> builders = new SparseArray<>();

    /** There is no push server here: nothing to start. */
    public static void init(Context context) {
    }

    public static void setPushNotificationBuilder(int builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static BasicPushNotificationBuilder getPushNotificationBuilder(int builderId) {
        return builders.get(builderId);
    }
}
