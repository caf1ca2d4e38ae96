// Stand-in for ShareSDK's entry point (no registry serves the SDK), written from the app's calls.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** One Platform per name, e.g. Wechat.NAME, kept for the whole run. */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platforms.put(name, platform = new Platform(name));
        }
        return platform;
    }
}
