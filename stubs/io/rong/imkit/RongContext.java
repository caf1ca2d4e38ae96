// Stand-in for the RongCloud IM SDK's RongContext (no registry serves the SDK), written from the app's calls.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The SDK's context: null until init.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }
}
