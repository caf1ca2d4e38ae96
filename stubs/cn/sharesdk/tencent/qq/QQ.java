// Stand-in for ShareSDK's QQ platform (no registry serves the SDK), written from the app's calls.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
