/*
 * Builds the parameter maps for the app's requests: each static method returns a new HashMap whose
 * "action" entry names the operation, plus that operation's fields. Nothing is kept between calls,
 * so each returned map belongs only to its caller. Session values come from Utils at call time:
 * Token through Utils.getToken, which may read stored preferences, and IsLogin through
 * Utils.getIsLogin, which becomes "1" once a non-empty token exists. Password arguments are mostly
 * replaced by the result of MD5.getMD5 before they are stored. Methods that read Token therefore
 * give an empty or stale value if they run before a token is set or saved.
 */
package com.pribenor.star.utils;

import com.pribenor.star.utils.systemUtils.L;
import com.pribenor.star.utils.systemUtils.MD5;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    //获取手机验证码所需参数 获取注册和修改密码的验证码
    public static Map<String, String> getCode(String phone){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetCode");
        map.put("Phone",phone);
        // AreaCode is always the literal "86"; the phone number goes in exactly as passed, with
        // nothing added or checked.
        map.put("AreaCode","86");

        return map;
    }

    //注册/修改密码所需参数
    public static Map<String,String> register(String phone,String pass1,String pass2,String code){
        Map<String,String> map = new HashMap<>();
        map.put("action","Register");
        // IsLogin is worked out at call time, so the same call gives "0" before any token is
        // stored and "1" after.
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Phone",phone);
        map.put("CheckCode",code);
        // Each password goes through MD5.getMD5 on its own; the two values are not compared here,
        // so a mismatch reaches the map unchanged.
        map.put("PassWord1",MD5.getMD5(pass1));
        map.put("PassWord2",MD5.getMD5(pass2));
        map.put("AreaCode","86");

        return map;
    }

    //登录所需参数
    public static Map<String,String> login(String userName,String password){
        Map<String,String> map = new HashMap<>();
        map.put("action","Logins");
        map.put("UserName",userName);
        // Only the password goes through MD5.getMD5; UserName is stored as typed.
        map.put("PassWord",MD5.getMD5(password));

        return map;
    }

    //获取用户信息所需数据
    public static Map<String,String> getUserMessage(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetUserInfo");
        // Utils.getToken reloads the token from preferences when the cached one is empty, so this
        // works after a restart as long as a token was saved.
        map.put("Token",Utils.getToken());

        return map;
    }

    //更改用户信息所需数据
    public static Map<String,String> updateUserMessage(String content,int type){
        Map<String,String> map = new HashMap<>();
        map.put("action","EditUserInfo");
        map.put("Content",content);

        // The int type becomes its decimal text, so type 3 gives Type "3".
        map.put("Type",String.valueOf(type));

        map.put("Token",Utils.getToken());

        return map;
    }

    //用户头像上传所需数据
    public static Map<String,String> upload(){
        Map<String,String> map = new HashMap<>();
        map.put("action","ImageUpload");
        map.put("Token",Utils.getToken());

        return map;
    }

    //获取快捷短信模板所需参数
    public static Map<String,String> getTemplate(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetSosMessageType");
        map.put("Token",Utils.getToken());

        return map;
    }

    //添加守护者所需参数
    public static Map<String,String> addProtector(String phone,String name){
        Map<String,String> map = new HashMap<>();
        // The action text "AddGurdian" is sent exactly as spelled; it must match what the
        // receiving side expects.
        map.put("action","AddGurdian");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        map.put("AreaCode","86");
        map.put("Phone",phone);
        map.put("Name",name);
        return map;
    }

    //获取守护者所需参数
    public static Map<String,String> getProtector(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetGuardian");
        map.put("Token",Utils.getToken());
        map.put("IsLogin",Utils.getIsLogin());

        return map;
    }

    //删除守护者所需参数
    public static Map<String,String> deleteProtector(String id){
        Map<String,String> map = new HashMap<>();
        map.put("action","DelGuardian");
        map.put("Token",Utils.getToken());
        map.put("IsLogin",Utils.getIsLogin());

        // GuardianId is the id string as given, with no check for null or empty.
        map.put("GuardianId",id);
        return map;
    }

    //开启/设置使用守护者所需参数
    public static Map<String,String> openProtector(String id){
        Map<String,String> map = new HashMap<>();
        map.put("action","SetGuardian");
        // Unlike getProtector and deleteProtector, this map has no IsLogin entry.
        map.put("Token",Utils.getToken());

        map.put("GuardianId",id);
        return map;
    }

    //忘记密码所需参数
    public static Map<String,String> forgetPass(String phone,String pass,String code){
        Map<String,String> map = new HashMap<>();
        map.put("action","ForgetPass");
        map.put("Phone",phone);
        map.put("PassWord",MD5.getMD5(pass));
        // The code is stored under "Code", while register uses "CheckCode" for the same kind of
        // value.
        map.put("Code",code);

        return map;
    }

    //反馈所需参数
    public static Map<String,String> addFeedBack(String content){
        Map<String,String> map = new HashMap<>();
        map.put("action","AddFeedBack");
        map.put("Contents",content);
        map.put("Token",Utils.getToken());

        return map;
    }

    //发送求救信息所需参数
    public static Map<String,String> sendSosMessage(){
        Map<String,String> map = new HashMap<>();
        map.put("action","SendSosMessage");
        // getLatLng is called once for each coordinate; until Utils.setLatLng runs, both come from
        // LatLng(0, 0) and become "0.0".
        map.put("Lng",String.valueOf(Utils.getLatLng().longitude));
        map.put("Lat",String.valueOf(Utils.getLatLng().latitude));
        // Position is whatever text was last passed to Utils.setAddress.
        map.put("Position",Utils.getAddress());
        map.put("Token",Utils.getToken());

        return map;
    }

    //修改密码所需参数
    public static Map<String,String> changePass(String oldPass,String pass,String pass2){
        Map<String,String> map = new HashMap<>();
        map.put("action","ChangePass");
        map.put("Token",Utils.getToken());
        // All three passwords go through MD5.getMD5, including the old one, so the old value is
        // never stored as plain text.
        map.put("OldPass",MD5.getMD5(oldPass));
        map.put("NewPass1",MD5.getMD5(pass));
        map.put("NewPass2",MD5.getMD5(pass2));

        return map;
    }

    //群聊列表所需参数
    public static Map<String,String> getChatGroupList(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetChatGroupList");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        return map;
    }

    //获取群明细所需参数
    public static Map<String,String> getChatGroupDetails(String groupId){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetGroupMember");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        map.put("GroupId",groupId);

        return map;
    }

    //加群所需参数
    public static Map<String,String> joinGroup(String rondom){
        Map<String,String> map = new HashMap<>();
        map.put("action","GroupJoin");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        // The parameter rondom is stored under the key "Random".
        map.put("Random",rondom);

        return map;
    }

    //用户退群所需参数
    public static Map<String,String> quitGroup(String quitid,String groupId){
        Map<String,String> map = new HashMap<>();
        map.put("action","GroupQuit");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        // QuitId and GroupId are separate values, so the id of the member leaving can differ from
        // the caller's own id.
        map.put("QuitId",quitid);
        map.put("GroupId",groupId);

        return map;
    }

    //群主更新群信息所需参数
    public static Map<String,String> updateGroup(String groupId,String data,String type){
        Map<String,String> map = new HashMap<>();
        map.put("action","UpdateGroup");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        map.put("GroupId",groupId);
        map.put("UpdateData",data);
        // UpdateType is passed through as a String, unlike updateUserMessage, which converts an
        // int.
        map.put("UpdateType",type);

        return map;
    }

    //获取纪念册所需参数
    public static Map<String,String> getSouvenirList(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetSouvenirList");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        return map;
    }

    //获取纪念册详情所需参数
    public static Map<String,String> getSouvenirBookAll(String id){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetSouvenirBookAll");
        // This map and the one from delSouvenirBook carry no Token or IsLogin; the id is the only
        // value besides the action.
        map.put("id",id);

        return map;
    }

    //删除纪念册所需参数
    public static Map<String,String> delSouvenirBook(String id){
        Map<String,String> map = new HashMap<>();
        map.put("action","DelSouvenirBook");
        map.put("id",id);

        return map;
    }

    //添加纪念册所需参数
    public static Map<String,String> addSouvenir(String json){

        L.out(json);
        L.out(Utils.getIsLogin());

        Map<String,String> map = new HashMap<>();
        // The caller must serialise JsonData beforehand; the string goes into the map unchanged.
        map.put("action","AddSouvenir");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        map.put("JsonData",json);

        return map;
    }

    //更新纪念册所需参数
    public static Map<String,String> updateSouvenir(String json){

        L.out(json);
        L.out(Utils.getIsLogin());

        Map<String,String> map = new HashMap<>();
        map.put("action","UpdateSouvenir");
        map.put("IsLogin",Utils.getIsLogin());
        map.put("Token",Utils.getToken());

        map.put("JsonData",json);

        return map;
    }

    //第三方登录获取验证码所需参数
    public static Map<String,String> getPhoneCodeByBind(String phone){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetPhoneCodeByBind");
        // IsLogin is always "0" here, whatever token is stored, because Utils.getIsLogin is not
        // called.
        map.put("IsLogin","0");

        map.put("Phone",phone);

        return map;
    }


    //第三方登录绑定接口所需参数
    public static Map<String,String> openIdRegister(String phone, String openId, String icon, String name, String code, String type){
        Map<String,String> map = new HashMap<>();
        map.put("action","OpenIdRegister");

        // No Token is added; every value in this map comes from the arguments.
        map.put("OpenId",openId);
        map.put("OpenIdType",type);
        map.put("ImgUri",icon);
        map.put("Name",name);
        map.put("Phone",phone);
        map.put("Code",code);

        return map;
    }

    //设置或修改新密码所需参数
    public static Map<String,String> setPassWord(String pwd,String token){
        Map<String,String> map = new HashMap<>();
        map.put("action","SetPassWord");

        // The token is the argument, not Utils.getToken, so a token can be used here before it is
        // stored in Utils.
        map.put("Token",token);
        // pwd is stored without a call to MD5.getMD5, so it stays in whatever form the caller
        // passes.
        map.put("PassWord",pwd);

        return map;
    }

    //获取聊天记录列表所需参数
    public static Map<String,String> getChatRecordList(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetChatRecordList");

        map.put("Token",Utils.getToken());

        return map;
    }

    //获取聊天记录所需参数
    public static Map<String,String> getChatRecord(String groupId){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetChatRecord");

        map.put("GroupId",groupId);
        map.put("Token",Utils.getToken());

        return map;
    }

    //通过第三方OpenId获取token所需参数
    public static Map<String,String> getTokenByOpenId(String openId,int openIdType){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetTokenByOpenId");
        map.put("OpenId",openId);
        // The int type is turned into text, so openIdType 1 gives OpenIdType "1".
        map.put("OpenIdType",String.valueOf(openIdType));

        return map;
    }

    //获取音乐列表
    public static Map<String,String> getMusicList(int page){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetMusicList");
        // Count is always "13"; only Page changes, so page 2 gives Page "2".
        map.put("Count","13");
        map.put("Page",String.valueOf(page));

        return map;
    }

    //获取新的聊天消息所需参数
    public static Map<String,String> getChatUser(){
        Map<String,String> map = new HashMap<>();
        map.put("action","GetChatMsg");
        map.put("Token",Utils.getToken());
        // Token and IsLogin both come from the same getToken path, so IsLogin is "1" exactly when
        // this Token is non-empty.
        map.put("IsLogin",Utils.getIsLogin());

        return map;
    }
}
