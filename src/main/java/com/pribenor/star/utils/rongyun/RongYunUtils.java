/*
 * Wraps the RongIM chat SDK behind a lazily created shared instance. The two connect methods log
 * in with a server token; on success they install the send and receive listeners, and one of them
 * also reports the outcome through a RongYunLogin callback. Other methods disconnect or log out,
 * open private, group or conversation-list screens, and push user names and avatars into the SDK's
 * user-info cache and provider. The chat-opening methods rely on the SDK already being set up, and
 * only the three-argument startPrivateChat checks this.
 */
package com.pribenor.star.utils.rongyun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pribenor.star.utils.systemUtils.L;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <Pre>
 * 融云工具类
 * </Pre>
 */
public class RongYunUtils {
    public static RongYunUtils rongYunUtils;
    private static List<String> listOrder;

    /**
     * Creates the shared instance on the first call and makes a new order list at the same moment;
     * later calls return the same object.
     */
    public static RongYunUtils getInstance() {
        if (rongYunUtils == null) {
            rongYunUtils = new RongYunUtils();
            listOrder = new ArrayList<>();
        }
        return rongYunUtils;
    }

    /**
     * 连接服务器
     *
     * @param token 从服务端获取的用户身份令牌（Token）。
     */
    public void connect(String token, final Context context, final RongYunLogin rongYunLogin) {
        // All outcomes reach rongYunLogin. onTokenIncorrect and onError both map to
        // rongYunLoginFail, so the caller can't tell a bad token from other connection errors.
        // onSuccess passes on the id string the SDK returns.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                //Token 错误
                L.out("\u878d\u4e91\u767b\u5f55\u5931\u8d25\uff1aToken\u9519\u8bef");
                rongYunLogin.rongYunLoginFail();
            }

            @Override
            public void onSuccess(String s) {
                // The listeners are set after every successful connect, not once per process.
                setReceiveMessage(context);
                L.out("\u878d\u4e91\u767b\u5f55\u6210\u529f------>" + s);
                rongYunLogin.rongYunLogin(s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                L.out("\u878d\u4e91\u767b\u5f55\u5931\u8d25\uff1a" + errorCode);
                rongYunLogin.rongYunLoginFail();
            }
        });

    }

    /**
     * Variant without a callback: it connects and sets up the listeners the same way, but outcomes
     * are only logged, so callers get no failure signal.
     */
    public void connect(final Context context, String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                L.out("\u878d\u4e91\u767b\u5f55\u5931\u8d25\uff1aToken\u9519\u8bef");
            }

            @Override
            public void onSuccess(String s) {
                setReceiveMessage(context);
                L.out("\u878d\u4e91\u767b\u5f55\u6210\u529f");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                L.out("\u878d\u4e91\u767b\u5f55\u5931\u8d25\uff1a\u8fde\u63a5\u878d\u4e91\u5931\u8d25");
            }
        });
    }


    /**
     * Result callback for the three-argument connect. rongYunLogin gets the id from onSuccess, and
     * rongYunLoginFail covers both token errors and other errors.
     */
    public interface RongYunLogin {
        void rongYunLogin(String userId);

        void rongYunLoginFail();
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        RongIM.getInstance().disconnect();
    }

    /**
     * 注销登录
     */
    public void logout() {
        RongIM.getInstance().logout();
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {

        // A null context or an empty target id is rejected before any URI is built; the title is
        // not checked.
        if (context == null || TextUtils.isEmpty(targetUserId)) {
            throw new IllegalArgumentException();
        }

        // Throws an Error, not an Exception, so callers that catch Exception won't catch a missing
        // SDK context.
        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        String packageName = context.getApplicationInfo().packageName;
        Uri uri = Uri.parse("rong://" + packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context such as the application start the screen;
        // EXCLUDE_FROM_RECENTS keeps the chat out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Puts both users' names and avatars into the SDK before the chat opens. The provider
     * installed here ignores the requested userId and answers every lookup with the other user's
     * profile. The true flag asks the SDK to cache what the provider returns.
     */
    public void startPrivateChat(Context context, final String myUerId, final String myName, final String myIcon, final String otherUserId, final String otherName, final String otherIcon) {
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(myUerId, myName, Uri.parse(myIcon)));
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(otherUserId, otherName, Uri.parse(otherIcon)));
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String userId) {
                return new UserInfo(otherUserId, otherName, Uri.parse(otherIcon));
            }

        }, true);
        RongIM.getInstance().startPrivateChat(context, otherUserId, otherName);
    }

    /**
     * Same pattern without opening a chat: the cache entry is refreshed at once, and the lambda
     * provider returns this one profile for whatever id is asked for.
     */
    public void setRongYunUserInfo(String chartID, String chartName, String chartHead) {
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(chartID, chartName, Uri.parse(chartHead)));
        RongIM.setUserInfoProvider(s -> new UserInfo(chartID, chartName, Uri.parse(chartHead)), true);
    }


    /**
     * Passes straight to the SDK, without the argument checks done by the three-argument private
     * chat.
     */
    public void startGroupChat(Context context, String targetGroupId, String title) {

        RongIM.getInstance().startGroupChat(context, targetGroupId, title);
    }


    /**
     * Keys are conversation type names, and each value says whether that type is folded into one
     * aggregated entry in the list; here only system conversations are aggregated.
     */
    public void startChatList(Context context) {
        Map<String, Boolean> map = new HashMap<>();
        map.put(Conversation.ConversationType.PRIVATE.getName(), false);    //设置私聊会话非聚合显示
        map.put(Conversation.ConversationType.GROUP.getName(), false);    //设置群组会话非聚合显示
        map.put(Conversation.ConversationType.PUBLIC_SERVICE.getName(), false);    //公共服务号
        map.put(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), false);    //应用公共服务号
        map.put(Conversation.ConversationType.SYSTEM.getName(), true);  //系统
        RongIM.getInstance().startConversationList(context, map);
    }


    /**
     * Each listener leaves the message unchanged: onSend returns the same message, and onSent and
     * onReceived both return false.
     */
    private void setReceiveMessage(Context context) {

        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {//消息发送前监听器处理接口
                if (message.getContent() instanceof TextMessage) {//消息的属性
                    TextMessage textMessage = (TextMessage) message.getContent();
                }
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {//消息在SDK中发送结果回调
                return false;
            }
        });

        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {//接收消息的属性

                return false;
            }
        });
    }


}
