// Stand-in for ShareSDK's PlatformDb (no registry serves the SDK), written from the app's calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/** The platform account: empty until putAccount. */
public class PlatformDb {
    final HashMap<String, Object> account = new HashMap<>();

    /** Puts the account there, as the platform's app does when the user agrees to sign in. */
    public void putAccount(String userId, String userName, String userIcon) {
        account.put("userId", userId);
        account.put("userName", userName);
        account.put("userIcon", userIcon);
    }

    public String getUserId() {
        return (String) account.get("userId");
    }

    public String getUserName() {
        return (String) account.get("userName");
    }

    public String getUserIcon() {
        return (String) account.get("userIcon");
    }
}
