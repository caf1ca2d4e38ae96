// Stand-in for ShareSDK's SinaWeibo platform (no registry serves the SDK), written from the app's calls.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
