// Stand-in for the MobSDK entry point (no registry serves the SDK), written from the app's calls.
package com.mob;

import android.content.Context;

public class MobSDK {

    /** No Mob server here: nothing to register. */
    public static void init(Context context) {
    }
}
