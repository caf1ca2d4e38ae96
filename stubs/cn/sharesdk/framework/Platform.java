// Stand-in for ShareSDK's Platform (no registry serves the SDK), written from the app's calls.
// The account is whatever its PlatformDb holds (put there as the platform's app would after the user agrees).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Reports the account on the main looper (the listener shows toasts): onComplete with the
     * account's fields, onError when the db holds none. account is not read.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        // ShareSDK itself calls back on a worker thread, not the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (db.getUserId() == null) {
                l.onError(this, ACTION_USER_INFOR, new Throwable(name + ": no account"));
            } else {
                l.onComplete(this, ACTION_USER_INFOR, new HashMap<>(db.account));
            }
        });
    }

    /**
     * removeCookie is ignored; ShareSDK also clears login cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.account.clear();
    }
}
