// Stand-in for ShareSDK's Wechat platform (no registry serves the SDK), written from the app's calls.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
