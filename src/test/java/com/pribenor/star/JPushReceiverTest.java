/*
 * Sends each kind of push broadcast under the app's package category through the Robolectric
 * application, then checks the exact sequence of messages logged under the "JPush" tag. push
 * builds an intent whose action is P plus a suffix. send broadcasts it and idles the main looper,
 * so each receiver call finishes before the next broadcast and the log order matches the send
 * order.
 */
package com.pribenor.star;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The manifest's JPushReceiver logs each JPush broadcast. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /**
     * Shared prefix for both the actions and the extra keys; push and every putExtra call append
     * their suffix to it.
     */
    private static final String P = "cn.jpush.android.";

    @Test
    public void eachRegisteredBroadcastIsLogged() {
        // Eight handled sends produce nine expected lines, because the notification-received
        // broadcast logs two: the notice and then its id, 42.
        send(push("intent.REGISTRATION").putExtra(P + "REGISTRATION_ID", "reg-1"));
        send(push("intent.MESSAGE_RECEIVED").putExtra(P + "EXTRA", "{\"k\":1}"));
        send(push("intent.NOTIFICATION_RECEIVED").putExtra(P + "NOTIFICATION_ID", 42));
        send(push("intent.NOTIFICATION_OPENED").putExtra(P + "NOTIFICATION_ID", 42));
        send(push("intent.ACTION_RICHPUSH_CALLBACK").putExtra(P + "EXTRA", "rich"));
        send(push("intent.CONNECTION").putExtra(P + "CONNECTION_CHANGE", true));
        // This one carries no CONNECTION_CHANGE extra and is expected to log false, so the
        // receiver must treat a missing extra as false.
        send(push("intent.CONNECTION"));
        // Expected to reach the receiver's unhandled branch, which logs the full action string.
        send(push("intent.UNREGISTRATION"));
        // The expected list has no line for this action, so it must leave nothing under the tag.
        send(new Intent("cn.jpush.android.intent.OTHER").addCategory("com.pribenor.star"));

        // List.toString joins entries with ", " inside brackets, so one literal below checks the
        // content, the count and the order together.
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            logged.add(item.msg);
        }
        assertEquals("[[JPushReceiver] 接收Registration Id : reg-1, "
                + "[JPushReceiver] 接收到推送下来的自定义消息EXTRA_EXTRA: {\"k\":1}, "
                + "[JPushReceiver] 接收到推送下来的通知, [JPushReceiver] 接收到推送下来的通知的ID: 42, "
                + "[JPushReceiver] 用户点击打开了通知, "
                + "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: rich, "
                + "[JPushReceiver]cn.jpush.android.intent.CONNECTION connected state change to true, "
                + "[JPushReceiver]cn.jpush.android.intent.CONNECTION connected state change to false, "
                + "[JPushReceiver] Unhandled intent - cn.jpush.android.intent.UNREGISTRATION]", logged.toString());
    }

    private static Intent push(String action) {
        return new Intent(P + action).addCategory("com.pribenor.star");
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the queued delivery now; without the idle, the broadcast could still be pending
        // when the log is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
