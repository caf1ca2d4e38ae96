/*
 * d always logs under the tag Star. w takes its tag from the caller, so its lines are not found
 * under Star.
 */
package com.pribenor.star.utils.systemUtils;

import android.util.Log;

/**
 * Log helpers: out prints to standard output, d and w go to the Android log.
 */
public class L {

    private static final String TAG = "Star";

    public static void out(String msg) {
        System.out.println(msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
