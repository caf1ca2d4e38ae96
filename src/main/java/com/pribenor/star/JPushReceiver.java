/*
 * Receives JPush broadcasts and only writes them to the log at warn level under the JPush tag. The
 * intent action picks a branch that logs the registration id, the custom message extra, the
 * notification id, the rich push callback extra or the connection state. Nothing is stored or
 * forwarded, and any other action is logged as unhandled.
 */
package com.pribenor.star;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribenor.star.utils.systemUtils.L;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG ="JPush";
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every branch reads from this bundle except the connection one, which reads its flag
        // straight from the intent.
        Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            L.w( TAG,"[JPushReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            L.w(TAG,"[JPushReceiver] 接收到推送下来的自定义消息EXTRA_EXTRA: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            L.w( TAG,"[JPushReceiver] 接收到推送下来的通知");
            // Bundle.getInt yields 0 when the notification id extra is absent.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            L.w( TAG,"[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            L.w( TAG,"[JPushReceiver] 用户点击打开了通知");

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            L.w(TAG,"[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
            // Falls back to false when the intent carries no connection-change extra.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            L.w( TAG,"[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            L.w( TAG,"[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
