/*
 * Application subclass that, at process start, stores the application context in a static field
 * and initialises the MobSDK, RongIM and JPush libraries. It then registers a notification style
 * for push messages, and offers static helpers for the context and the API level.
 */
package com.pribenor.star.utils.base;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.pribenor.star.R;
import com.mob.MobSDK;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

public class BaseApplication extends Application{
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the library inits, so getAppContext already works while they run.
        context = getApplicationContext();
        MobSDK.init(this);
        RongIM.init(this);
        RongContext.init(this);
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.icon;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  // 设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setPushNotificationBuilder(3,builder);
    }
    /**
     * Returns null until onCreate has run, because only onCreate sets the field.
     */
    public static Context getAppContext(){
        return context;
    }

    /**
     * True when the device API level is at least code, e.g. code 23 on an API 26 device gives
     * true.
     */
    public static boolean getApiCode(int code){
        if (Build.VERSION.SDK_INT >= code){
            return true;
        }else {
            return false;
        }
    }


}
