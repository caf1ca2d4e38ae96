/*
 * Retrofit service interface describing the backend calls: user profile, SOS messages and
 * templates, guardians, login and registration, feedback, chat groups and records, file upload and
 * download, and souvenir and music information. Most calls are form-encoded POSTs whose whole
 * request is the field map. Several methods therefore share one endpoint, and only the map's
 * contents tell the server which action is meant. Each method returns an RxJava Observable that
 * emits the response parsed into the named bean type. The paths are relative, so the Retrofit
 * instance built from this interface must have a base URL.
 */
package com.pribenor.star.utils.retrofit;

import com.pribenor.star.ChatRecordList;
import com.pribenor.star.bean.ChatGroup;
import com.pribenor.star.bean.ChatGroupDetails;
import com.pribenor.star.bean.ChatRecordGroup;
import com.pribenor.star.bean.ChatUser;
import com.pribenor.star.bean.MessageTemplate;
import com.pribenor.star.bean.MusicList;
import com.pribenor.star.bean.Protector;
import com.pribenor.star.bean.SouvenirBookAll;
import com.pribenor.star.bean.SouvenirList;
import com.pribenor.star.bean.UserMessage;
import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.utils.base.BaseBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Interface fields are implicitly public static final, so ip and the URLs built from it are
 * computed once when the interface is first initialised.
 */
public interface Reception {
    // The backend address comes from the "reception.ip" system property; without it the default
    // address below is used.
    String ip = System.getProperty("reception.ip", "http://203.0.113.10:8091");
    /**
     * Because these strings are fixed at initialisation, setting the system property afterwards
     * changes none of them. Callers append an id or type, e.g. WebUrl + "3" ends in InfoType=3.
     */
    String WebUrl = ip + "/webpage/articlepage.aspx?InfoType=";
    /**
     * SELECT and SHARE routes of the same web page. The Id follows the '#', so it sits in the URL
     * fragment: the browser never sends it to the server, and only the page's script reads it.
     */
    String PICTURE = ip + "/webpage/app/index.html#/select?Id=";
    String PICTURE_SHARE = ip + "/webpage/app/index.html#/share?Id=";
    //用户信息模块
    String USERINFO = "/api/app/UserMessage/UserInfo.ashx";
    /**
     * A leading slash makes Retrofit resolve a path against the host root, so any path segment in
     * the base URL is dropped for these calls.
     */
    String USERMESSAGE = "/api/app/UserMessage/SosMessage.ashx";
    String PMGUARDIAN = "/api/app/UserMessage/pmGuardian.ashx";
    String LOGIN = "/api/app/Login/Login.ashx";
    String FEEDBACK = "/api/app/UserMessage/FeedBack.ashx";
    //聊天模块
    String CHAT = "/api/app/Chat/Chat.ashx";
    //上传文件模块
    String UPLOAD = "/api/app/Uploader/UpLoad.ashx";

    /**
     * Shared by the four souvenir and music methods at the end, which differ only in their field
     * maps.
     */
    String INFORMATION = "/API/APP/Information.ashx";
    // Each call's parameters, passwords and tokens among them, go in the POST body, not the URL.
    /**
     * 获取用户信息
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(USERINFO)
    Observable<UserMessage> getUserMessage(@FieldMap Map<String, String> map);

    /**
     * 修改用户信息
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(USERINFO)
    Observable<BaseBean> updateUserMessage(@FieldMap Map<String, String> map);

    /**
     * 修改用户密码
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(USERINFO)
    Observable<BaseBean> changePass(@FieldMap Map<String, String> map);

    /**
     * 发送求救信息
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(USERMESSAGE)
    Observable<BaseBean> sendSosMessage(@FieldMap Map<String, String> map);

    /**
     * 获取短信模板
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(USERMESSAGE)
    Observable<MessageTemplate> getTemplate(@FieldMap Map<String, String> map);

    /**
     * 获取监护人
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(PMGUARDIAN)
    Observable<Protector> getProtector(@FieldMap Map<String, String> map);

    /**
     * 添加监护人
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(PMGUARDIAN)
    Observable<BaseBean> addProtector(@FieldMap Map<String, String> map);

    /**
     * 开启和关闭监护人
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(PMGUARDIAN)
    Observable<BaseBean> openProtector(@FieldMap Map<String, String> map);

    /**
     * 删除监护人
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(PMGUARDIAN)
    Observable<BaseBean> deleteProtector(@FieldMap Map<String, String> map);

    /**
     * 获取验证码
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<BaseBean> getPhoneCode(@FieldMap Map<String, String> map);

    /**
     * 注册
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<LoginAndRegister> loginANDregister(@FieldMap Map<String, String> map);

    /**
     * 忘记密码
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<BaseBean> forgetPass(@FieldMap Map<String, String> map);

    /**
     * 设置密码
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<BaseBean> setPassWord(@FieldMap Map<String, String> map);

    /**
     * 意见反馈
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(FEEDBACK)
    Observable<BaseBean> addFeedBack(@FieldMap Map<String, String> map);


    /**
     * 登录成功,获取聊天用户的appKey,token
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<LoginAndRegister> getTokenByOpenId(@FieldMap Map<String, String> map);

    /**
     * 绑定 查询获取验证码
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<BaseBean> getPhoneCodeByBind(@FieldMap Map<String, String> map);

    /**
     * 绑定 微信
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Observable<LoginAndRegister> openIdRegister(@FieldMap Map<String, String> map);

    /**
     * 群组
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<BaseBean> chatGroup(@FieldMap Map<String, String> map);

    /**
     * 查询群信息详情
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<ChatGroupDetails> getChatGroupDetails(@FieldMap Map<String, String> map);

    /**
     * 查询管理员好友列表
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<ChatUser> getChatUser(@FieldMap Map<String, String> map);
    /**
     * 查询群组
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<ChatGroup> getChatGroupList(@FieldMap Map<String, String> map);

    /**
     * 查询群消息最近记录
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<ChatRecordGroup> getChatRecordList(@FieldMap Map<String, String> map);

    /**
     * 查询最近聊天时间
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST(CHAT)
    Observable<ChatRecordList> getChatRecord(@FieldMap Map<String, String> map);

    /**
     * Each part, built by the caller, holds one form field or file, so several files can go in a
     * single request.
     */
    @Multipart
    @POST(UPLOAD)
    Observable<BaseBean> upload(@Part List<MultipartBody.Part> parts);

    @Streaming
    @GET
    Observable<ResponseBody> down(@Url String fileUrl);

    /**
     * Like the other INFORMATION calls, this one is chosen only by the entries the caller puts in
     * the map.
     */
    @FormUrlEncoded
    @POST(INFORMATION)
    Observable<SouvenirList> getSouvenirList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(INFORMATION)
    Observable<SouvenirBookAll> getSouvenirBookAll(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(INFORMATION)
    Observable<BaseBean> souvenir(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(INFORMATION)
    Observable<MusicList> getMusicList(@FieldMap Map<String, String> map);

    /**
     * Here the map goes into the query string and the POST body is empty. With no leading slash,
     * the path resolves relative to the base URL's path, and a String result needs a converter
     * that can produce strings.
     */
    @POST("AndroidWebTest/student")
    Observable<String> getPostCall(@QueryMap Map<String, String> map);

}
