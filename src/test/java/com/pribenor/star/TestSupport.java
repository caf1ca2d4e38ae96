/*
 * Holds the helpers every test shares. freshApp must run first in each setUp, before login or any
 * activity start: it restarts the backend from its seed and resets static fields of app classes
 * through setStatic. login sends the app's own login request to that backend and stores the
 * returned tokens. waitFor pumps the main looper until the reply callbacks have run.
 */
package com.pribenor.star;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import backend.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend replacement, a fresh app state per test, and waiting for replies. */
public final class TestSupport {

    /** Seeded in stubs/backend/seed.json. */
    public static final String PHONE = "13800000001";
    /**
     * The password seeded for PHONE, used by login().
     */
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the backend from its seed and clears the singletons that a previous test's app left behind. */
    public static void freshApp() {
        // startIfNeeded returns the server, running or newly started, and stop ends it. The second
        // call always starts a new server, so the data starts again from the seed.
        BackendServer.startIfNeeded().stop();
        BackendServer.startIfNeeded();
        // Null instances left by a previous test's app, so they are not reused by this test's app.
        setStatic(SharepreferencesUtils.class, "sharepreferencesUtils", null);
        setStatic(DataBaseUtils.class, "dataBaseUtils", null);
        // Utils keeps token and phone in statics that outlive a test, so both are set to fixed
        // starting values here.
        setStatic(Utils.class, "token", "");
        setStatic(Utils.class, "phone", ".");
        // ButterKnife drops a click until the main looper has run after the previous one; a test
        // that ended without idling would leave it off for the next.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // FileProvider keeps each app's folders; every test's app has new ones.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Idles the main looper until the condition holds (replies arrive from the IO threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; after that the loop throws instead of idling.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idle or sleep, so a condition that already holds
        // returns after only the final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Replies posted by the IO threads run only when the main looper is idled; the 20 ms
            // sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interrupt as unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // Runs anything queued by the callback that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded user in through the app's own login request and stores the tokens as the app does. */
    public static void login() {
        login(PHONE, PASSWORD);
    }

    public static void login(String phone, String password) {
        // One-element array, so the lambda can write to it; it stays null until the reply arrives.
        // A login that never calls back ends in waitFor's timeout.
        String[] done = new String[1];
        com.pribenor.star.login.model.LoginAndRegisterModel model = new com.pribenor.star.login.model.LoginAndRegisterModel();
        // Stores both tokens under the same keys the app uses, so screens started afterwards find
        // a logged-in user.
        model.loginAndRegister(MapUtils.login(phone, password), bean -> {
            SharepreferencesUtils.getInstance().putString(Utils.TOKEN, bean.getData().getToken());
            SharepreferencesUtils.getInstance().putString(Utils.RONGYUN_TOKEN, bean.getData().getRongToken());
            done[0] = bean.getData().getToken();
        });
        waitFor(() -> done[0] != null);
    }

    /**
     * Sets static fields only, since null is passed as the instance. A missing field name is
     * rethrown as a RuntimeException.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
