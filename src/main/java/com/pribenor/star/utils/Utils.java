/*
 * Keeps app-wide state in static fields: the user id, phone, login token, last position and
 * address, current chat details, and references to the live login, main, settings, chat-room and
 * camera screens. Any class can read or overwrite these through plain getters and setters, and
 * nothing here clears them. The token is cached in memory and reloaded from SharepreferencesUtils
 * under the TOKEN key whenever the cache is empty. getIsLogin turns the token into "1" or "0" for
 * request maps. isLogin instead checks the stored token directly and, when that token is absent,
 * shows a dialog offering to go to the login screen.
 */
package com.pribenor.star.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.pribenor.star.MainActivity;
import com.pribenor.star.index.camera.camera2.Camera2BasicFragment;
import com.pribenor.star.index.chat.Activity_ChatRoom;
import com.pribenor.star.login.Activity_Login;
import com.pribenor.star.setting.setting.Activity_Setting;
import com.pribenor.star.utils.sql.SharepreferencesUtils;

public class Utils {
    /**
     * Key for reading the token from SharepreferencesUtils in getToken and isLogin.
     */
    public static final String TOKEN = "token";
    public static final String RONGYUN_TOKEN = "rongYunToken";

    private static String userId = "";
    private static String phone = ".";

    /**
     * In-memory copy of the token; when it is empty or null, getToken reads from preferences
     * again.
     */
    private static String token = "";

    /**
     * These screen references last until a setter replaces them, so a getter can return an
     * instance that has already closed.
     */
    private static Activity_Login activity_login;
    private static MainActivity mainActivity;
    private static Activity_Setting activity_setting;
    private static Camera2BasicFragment camera2BasicFragment;
    private static Activity_ChatRoom activity_chatRoom;

    /**
     * Starts at (0, 0) until setLatLng is called; MapUtils.sendSosMessage reads it, so passing
     * null to setLatLng makes that method throw.
     */
    private static LatLng latLng = new LatLng(0 , 0);
    private static String address = "";

    private static String chatId = "";
    private static String chatTitle = "";
    private static String chatIcon = "";

    private static String random = "";


    public static final String SHOWADDNOTICES = "showAddNotices";
    public static final String SHOWNOTICES = "showNotices";


    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Utils.userId = userId;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        Utils.phone = phone;
    }

    public static String getToken() {
        // TextUtils.isEmpty is true for null and for an empty string; if preferences also hold
        // nothing, the next call tries again.
        if(TextUtils.isEmpty(token)){
            token = SharepreferencesUtils.getInstance().getString(TOKEN);
        }
        return token;
    }

    public static void setToken(String token) {
        // Only the memory copy changes; preferences are not written, and setting an empty value
        // makes the next getToken reload the stored one.
        Utils.token = token;
    }

    public static String getIsLogin(){
        if(!TextUtils.isEmpty(getToken())){
            return "1";
        }
        return "0";
    }

    /**
     * 判断是否登录
     * @return 是否登录：已登录 - true；未登录 - false
     */
    public static boolean isLogin(Context context) {
        boolean isLogin = true;
        // Reads preferences directly, not the cache, so a token given only to setToken does not
        // count as logged in here.
        if(TextUtils.isEmpty(SharepreferencesUtils.getInstance().getString(TOKEN))) {
            showToLoginDialog(context);
            isLogin = false;
        }
        return  isLogin;
    }

    /**
     * 弹出是否前往登录界面的对话框
     */
    private static void showToLoginDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("登录提示！");
        dialog.setMessage("您还未登录，所以无法使用本功能，是否前去登录？");
        // A null listener means Cancel only closes the dialog.
        dialog.setNegativeButton("取消", null);
        // The login screen is started from the context passed in, so that context must be able to
        // start activities and show a dialog.
        dialog.setPositiveButton("确定", (dialogInterface, i) -> context.startActivity(new Intent(context, Activity_Login.class)));
        dialog.create().show();
    }

    public static Activity_Login getActivity_login() {
        return activity_login;
    }

    public static void setActivity_login(Activity_Login activity_login) {
        Utils.activity_login = activity_login;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        Utils.mainActivity = mainActivity;
    }

    public static Activity_Setting getActivity_setting() {
        return activity_setting;
    }

    public static void setActivity_setting(Activity_Setting activity_setting) {
        Utils.activity_setting = activity_setting;
    }

    public static LatLng getLatLng() {
        return latLng;
    }

    public static void setLatLng(LatLng latLng) {
        Utils.latLng = latLng;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        Utils.address = address;
    }

    public static Camera2BasicFragment getCamera2BasicFragment() {
        return camera2BasicFragment;
    }

    public static void setCamera2BasicFragment(Camera2BasicFragment camera2BasicFragment) {
        Utils.camera2BasicFragment = camera2BasicFragment;
    }

    public static String getChatId() {
        return chatId;
    }

    public static void setChatId(String chatId) {
        Utils.chatId = chatId;
    }

    public static String getChatTitle() {
        return chatTitle;
    }

    public static void setChatTitle(String chatTitle) {
        Utils.chatTitle = chatTitle;
    }

    public static String getChatIcon() {
        return chatIcon;
    }

    public static void setChatIcon(String chatIcon) {
        Utils.chatIcon = chatIcon;
    }

    public static String getRandom() {
        return random;
    }

    public static void setRandom(String random) {
        Utils.random = random;
    }

    public static Activity_ChatRoom getActivity_chatRoom() {
        return activity_chatRoom;
    }

    public static void setActivity_chatRoom(Activity_ChatRoom activity_chatRoom) {
        Utils.activity_chatRoom = activity_chatRoom;
    }
}
