/*
 * Keeps one SharedPreferences file and a single Editor made at construction, which every put
 * reuses. The singleton is built from BaseApplication.getAppContext on the first getInstance, so
 * that context must exist by then.
 */
package com.pribenor.star.utils.sql;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribenor.star.utils.base.BaseApplication;

/**
 * The app's one preferences file. putString/putBoolean write at once; apply() writes anything
 * still pending.
 */
public class SharepreferencesUtils {

    private static final String NAME = "star";

    private static SharepreferencesUtils sharepreferencesUtils;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static SharepreferencesUtils getInstance() {
        if (sharepreferencesUtils == null) {
            sharepreferencesUtils = new SharepreferencesUtils(BaseApplication.getAppContext());
        }
        return sharepreferencesUtils;
    }

    private SharepreferencesUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // One Editor serves the whole app: edits from every caller collect in it until the next
        // apply.
        editor = sharedPreferences.edit();
    }

    /**
     * @return the stored text, or "" when the key was never stored
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * @return the stored flag, or false when the key was never stored
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void apply() {
        editor.apply();
    }
}
