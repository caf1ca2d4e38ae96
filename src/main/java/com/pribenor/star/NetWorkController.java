/*
 * Wraps each server API call in a static method that reports the parsed reply through a
 * GetJsonObject callback. Most methods build request parameters with a MapUtils helper or take a
 * map from the caller. They call the matching method on the service from Retrofit2Utils.create(),
 * run the request on the RxJava io scheduler and deliver the reply on the Android main thread,
 * overriding only onSuccess. The two upload methods instead hand the file or files, the
 * MapUtils.upload() parameters and the callback to Retrofit2Utils.getInstance(). The class has no
 * fields, so calls share no state here.
 */
package com.pribenor.star;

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
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.base.BaseBean;
import com.pribenor.star.utils.retrofit.BaseObserver;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Retrofit2Utils;
import com.pribenor.star.utils.systemUtils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

public class NetWorkController {

    /**
     * 获取手机验证码
     *
     * @param tel
     * @param getJsonObject
     */
    public static void getPhoneCode(String tel, GetJsonObject<BaseBean> getJsonObject) {

        // Parameters come from MapUtils.getCode(tel). subscribeOn moves the network work onto the
        // io scheduler, so calling this from the main thread does not block it, and the method
        // returns before the reply arrives.
        Retrofit2Utils.create().getPhoneCode(MapUtils.getCode(tel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    // Only onSuccess is overridden; any error outcome is left to BaseObserver.
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        // Runs on the main thread because of observeOn, so the callback may update
                        // views directly.
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取基本数据
     *
     * @param getJsonObject
     */
    public static void getUserMessage(GetJsonObject<UserMessage> getJsonObject) {

        // Takes no caller input: MapUtils.getUserMessage() supplies every parameter, and the reply
        // is parsed as UserMessage.
        Retrofit2Utils.create().getUserMessage(MapUtils.getUserMessage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserMessage>() {
                    @Override
                    public void onSuccess(UserMessage userMessage) {
                        // The UserMessage object is handed over as received, with no checks on its
                        // content here.
                        getJsonObject.getJsonIbject(userMessage);
                    }

                });
    }

    /**
     * 修改信息
     *
     * @param map
     * @param getJsonObject
     */
    public static void updateUserMessage(Map<String, String> map, GetJsonObject<BaseBean> getJsonObject) {

        // The caller-built map is passed through unchanged, so the caller decides which fields are
        // sent.
        Retrofit2Utils.create().updateUserMessage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        // Delivers the plain BaseBean reply; reading its result is up to the
                        // callback.
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 上传文件
     *
     * @param file
     * @param getJsonObject
     */
    public static void upload(File file, GetJsonObject<BaseBean> getJsonObject) {
        // Unlike the Rx chains in this class, threading and delivery are left to
        // Retrofit2Utils.getInstance().upload, which receives the callback itself.
        Retrofit2Utils.getInstance().upload(file, MapUtils.upload(), getJsonObject);
    }

    /**
     * 上传多个文件
     * @param files
     * @param getJsonObject
     */
    public static void upload(File[] files, GetJsonObject<BaseBean> getJsonObject) {
        // Same as the single-file overload but takes an array; both send the parameters from
        // MapUtils.upload().
        Retrofit2Utils.getInstance().upload(files, MapUtils.upload(), getJsonObject);
    }

    /**
     * 获取消息模板
     *
     * @param getJsonObject
     */
    public static void getTemplate(GetJsonObject<MessageTemplate> getJsonObject) {
        // Same io and main-thread pattern, but the reply is parsed as MessageTemplate rather than
        // BaseBean, so the callback's type must match.
        Retrofit2Utils.create().getTemplate(MapUtils.getTemplate())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MessageTemplate>() {
                    @Override
                    public void onSuccess(MessageTemplate baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 添加守护者
     *
     * @param tel
     * @param name
     * @param getJsonObject
     */
    public static void addProtector(String tel, String name, GetJsonObject<BaseBean> getJsonObject) {
        // Phone number and name go into one parameter set built by MapUtils.addProtector, and the
        // reply is read as a plain BaseBean.
        Retrofit2Utils.create().addProtector(MapUtils.addProtector(tel, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取守护者列表
     *
     * @param getJsonObject
     */
    public static void getProtector(GetJsonObject<Protector> getJsonObject) {
        // The reply is parsed as Protector; no paging or filter input is passed from here.
        Retrofit2Utils.create().getProtector(MapUtils.getProtector())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Protector>() {
                    @Override
                    public void onSuccess(Protector baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 删除守护者
     *
     * @param id
     * @param getJsonObject
     */
    public static void deleteProtector(String id, GetJsonObject<BaseBean> getJsonObject) {
        // The id string goes to MapUtils.deleteProtector unchecked, so a null or empty value
        // reaches it as given.
        Retrofit2Utils.create().deleteProtector(MapUtils.deleteProtector(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 开启守护者
     *
     * @param id
     * @param getJsonObject
     */
    public static void openProtector(String id, GetJsonObject<BaseBean> getJsonObject) {
        // Same id-only shape as deleteProtector, with its own MapUtils helper and service method.
        Retrofit2Utils.create().openProtector(MapUtils.openProtector(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 忘记密码
     *
     * @param tel
     * @param pass
     * @param code
     * @param getJsonObject
     */
    public static void forgetPass(String tel, String pass, String code, GetJsonObject<BaseBean> getJsonObject) {
        // Telephone, new password and verification code are combined by MapUtils.forgetPass; none
        // of them is validated in this method.
        Retrofit2Utils.create().forgetPass(MapUtils.forgetPass(tel, pass, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 意见反馈
     *
     * @param content
     * @param getJsonObject
     */
    public static void addFeedBack(String content, GetJsonObject<BaseBean> getJsonObject) {
        // The feedback text is sent as given through MapUtils.addFeedBack.
        Retrofit2Utils.create().addFeedBack(MapUtils.addFeedBack(content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 发送SOS 求救短信
     *
     * @param getJsonObject
     */
    public static void sendSosMessage(GetJsonObject<BaseBean> getJsonObject) {
        // Takes no input; MapUtils.sendSosMessage() supplies the parameters.
        Retrofit2Utils.create().sendSosMessage(MapUtils.sendSosMessage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        // This is the only method here that logs its reply, through L.d, before
                        // passing it on.
                        L.d("NetWorkController ---- sendSosMessage----->"+baseBean.toString());
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 修改密码
     *
     * @param oldPass
     * @param pass0
     * @param pass1
     * @param getJsonObject
     */
    public static void changePass(String oldPass, String pass0, String pass1, GetJsonObject<BaseBean> getJsonObject) {
        // The old password and both new entries go to MapUtils.changePass; this method does not
        // compare pass0 with pass1.
        Retrofit2Utils.create().changePass(MapUtils.changePass(oldPass, pass0, pass1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取聊天分组列表
     *
     * @param getJsonObject
     */
    public static void getChatGroupList(GetJsonObject<ChatGroup> getJsonObject) {
        // Fetches the chat group list, parsed as ChatGroup; no parameters come from the caller.
        Retrofit2Utils.create().getChatGroupList(MapUtils.getChatGroupList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ChatGroup>() {
                    @Override
                    public void onSuccess(ChatGroup baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取聊天分组详情
     *
     * @param groupId
     * @param getJsonObject
     */
    public static void getChatGroupDetails(String groupId, GetJsonObject<ChatGroupDetails> getJsonObject) {
        // groupId selects the group whose details come back as ChatGroupDetails.
        Retrofit2Utils.create().getChatGroupDetails(MapUtils.getChatGroupDetails(groupId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ChatGroupDetails>() {
                    @Override
                    public void onSuccess(ChatGroupDetails baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 创建 群组 编辑群组
     *
     * @param map
     * @param getJsonObject
     */
    public static void chatGroup(Map<String, String> map, GetJsonObject<BaseBean> getJsonObject) {
        // The caller's map is sent unchanged; nothing in this method tells a create from an edit,
        // so the map's contents carry that difference.
        Retrofit2Utils.create().chatGroup(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 创建备忘录 编辑备忘录
     *
     * @param map
     * @param getJsonObject
     */
    public static void souvenir(Map<String, String> map, GetJsonObject<BaseBean> getJsonObject) {
        // Same shape as chatGroup: the map goes to souvenir() unchanged and the reply is a plain
        // BaseBean.
        Retrofit2Utils.create().souvenir(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取备忘录列表
     *
     * @param getJsonObject
     */
    public static void getSouvenirList(GetJsonObject<SouvenirList> getJsonObject) {
        // The reply is parsed as SouvenirList; no id or page is sent from here.
        Retrofit2Utils.create().getSouvenirList(MapUtils.getSouvenirList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SouvenirList>() {
                    @Override
                    public void onSuccess(SouvenirList baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取备忘录详情
     *
     * @param id
     * @param getJsonObject
     */
    public static void getSouvenirBookAll(String id, GetJsonObject<SouvenirBookAll> getJsonObject) {
        // id picks one entry, whose full details come back as SouvenirBookAll.
        Retrofit2Utils.create().getSouvenirBookAll(MapUtils.getSouvenirBookAll(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SouvenirBookAll>() {
                    @Override
                    public void onSuccess(SouvenirBookAll baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取绑定手机验证码
     *
     * @param tel
     * @param getJsonObject
     */
    public static void getPhoneCodeByBind(String tel, GetJsonObject<BaseBean> getJsonObject) {
        // Uses a different MapUtils helper and service method from getPhoneCode, although both
        // take only a telephone number.
        Retrofit2Utils.create().getPhoneCodeByBind(MapUtils.getPhoneCodeByBind(tel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 第三方登录注册
     *
     * @param map
     * @param getJsonObject
     */
    public static void openIdRegister(Map<String, String> map, GetJsonObject<LoginAndRegister> getJsonObject) {
        // Takes a caller-built map, and the reply is a LoginAndRegister, the same type
        // getTokenByOpenId returns.
        Retrofit2Utils.create().openIdRegister(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LoginAndRegister>() {
                    @Override
                    public void onSuccess(LoginAndRegister baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 设置密码
     *
     * @param password
     * @param token
     * @param getJsonObject
     */
    public static void setPassWord(String password, String token, GetJsonObject<BaseBean> getJsonObject) {
        // The token is passed in with the new password via MapUtils.setPassWord rather than read
        // from storage here.
        Retrofit2Utils.create().setPassWord(MapUtils.setPassWord(password, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }

                });
    }

    /**
     * 获取聊天列表
     *
     * @param getJsonObject
     */
    public static void getChatRecordList(GetJsonObject<ChatRecordGroup> getJsonObject) {
        // The reply type is ChatRecordGroup; the messages of one conversation come from
        // getChatRecord instead.
        Retrofit2Utils.create().getChatRecordList(MapUtils.getChatRecordList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ChatRecordGroup>() {
                    @Override
                    public void onSuccess(ChatRecordGroup chatRecordGroup) {
                        getJsonObject.getJsonIbject(chatRecordGroup);
                    }

                });
    }

    /**
     * 获取聊天记录
     *
     * @param groupId
     * @param getJsonObject
     */
    public static void getChatRecord(String groupId, GetJsonObject<ChatRecordList> getJsonObject) {
        // groupId selects the conversation. The reply is the ChatRecordList whose DataBean
        // visibility getters choose text or image and the own or other side.
        Retrofit2Utils.create().getChatRecord(MapUtils.getChatRecord(groupId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ChatRecordList>() {
                    @Override
                    public void onSuccess(ChatRecordList chatRecordList) {
                        getJsonObject.getJsonIbject(chatRecordList);
                    }

                });
    }

    /**
     * 根据第三方 OpenId 获取登录信息
     * @param openId
     * @param OpenType
     * @param getJsonObject
     */
    public static void getTokenByOpenId(String openId,int OpenType,GetJsonObject<LoginAndRegister> getJsonObject) {
        // openId and OpenType go to MapUtils.getTokenByOpenId; OpenType is passed on as an int
        // with no range check here.
        Retrofit2Utils.create().getTokenByOpenId(MapUtils.getTokenByOpenId(openId,OpenType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LoginAndRegister>() {
                    @Override
                    public void onSuccess(LoginAndRegister loginAndRegister) {
                        getJsonObject.getJsonIbject(loginAndRegister);
                    }

                });
    }

    /**
     * 获取音乐列表
     * @param page
     * @param getJsonObject
     */
    public static void getMusicList(int page,GetJsonObject<MusicList> getJsonObject) {
        // page is passed through unchanged, so the caller keeps track of which page to request
        // next.
        Retrofit2Utils.create().getMusicList(MapUtils.getMusicList(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MusicList>() {
                    @Override
                    public void onSuccess(MusicList musicList) {
                        getJsonObject.getJsonIbject(musicList);
                    }

                });
    }
    
    /**
     * 获取聊天联系人列表
     * @param getJsonObject
     */
    public static void getChatUser(GetJsonObject<ChatUser> getJsonObject) {
        // Parameters come from MapUtils.getChatUser(), and the reply is parsed as ChatUser.
        Retrofit2Utils.create().getChatUser(MapUtils.getChatUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ChatUser>() {
                    @Override
                    public void onSuccess(ChatUser chatUser) {
                        // Like every Rx callback in this class, this receives the parsed object on
                        // the main thread.
                        getJsonObject.getJsonIbject(chatUser);
                    }

                });
    }
}
