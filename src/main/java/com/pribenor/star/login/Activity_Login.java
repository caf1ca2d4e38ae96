/*
 * Signs the user in either with phone and password or through WeChat, QQ or Weibo via ShareSDK.
 * Password login goes through LoginAndRegisterPresenter, which reports back through onSuccess or
 * onFail. Social login first asks the platform for the user, then asks the server for a token by
 * that platform user id. A known user is logged in by storing tokens and connecting to RongYun,
 * while an unknown one is sent to Activity_BindPhone with the platform's id, name, icon and type.
 * While in front, the activity registers itself in Utils so the bind screen can close it after a
 * successful bind.
 */
package com.pribenor.star.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.login.presenter.LoginAndRegisterPresenter;
import com.pribenor.star.login.view.ILoginAndRegisterView;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.rongyun.RongYunUtils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;

import java.util.HashMap;

public class Activity_Login extends BaseActivity implements ILoginAndRegisterView {


    @BindView(R.id.textPhone)
    EditText textPhone;
    @BindView(R.id.textPwd)
    EditText textPwd;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.loginWechat)
    ImageView loginWechat;
    @BindView(R.id.loginQQ)
    ImageView loginQQ;
    @BindView(R.id.loginWeibo)
    ImageView loginWeibo;
    @BindView(R.id.textRegister)
    TextView textRegister;
    @BindView(R.id.textForget)
    TextView textForget;

    /**
     * Each platform is fetched on its button's click and kept so onDestroy can remove its stored
     * account. A platform stays null until its button is pressed.
     */
    private Platform wechat;
    private Platform qq;
    private Platform weibo;

    /**
     * Created in init, so any click that reaches the presenter relies on init having run first.
     */
    private LoginAndRegisterPresenter presenter;//Presenter

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("登录");
        setSupportActionBar(toolbar);
        //左上角按钮事件
        toolbar.setNavigationOnClickListener(view -> finish());

        //presenter--》view+model
        presenter = new LoginAndRegisterPresenter(this);
    }

    @Override
    public void doWork(Context mContext) {

    }

    @OnClick({R.id.login, R.id.loginWeibo, R.id.textRegister, R.id.textForget,
                                            R.id.loginWechat, R.id.loginQQ})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                String phone = textPhone.getText().toString();
                String pwd = textPwd.getText().toString();
                showLoadingDialog();
                // The dialog shown here is closed only in onSuccess or onFail, so the presenter
                // must call one of them for every request.
                presenter.loginAndRegister(this, MapUtils.login(phone, pwd));
                break;
            case R.id.loginWechat:
                wechat=ShareSDK.getPlatform(Wechat.NAME);
                // The numbers 1, 2 and 3 identify WeChat, QQ and Weibo. The same number goes to
                // getTokenByOpenId and, as a string, to the bind screen, which forwards it to the
                // server.
                loginOther(wechat,1);
                break;
            case R.id.loginQQ:
                qq=ShareSDK.getPlatform(QQ.NAME);
                loginOther(qq,2);
                break;
            case R.id.loginWeibo:
                weibo=ShareSDK.getPlatform(SinaWeibo.NAME);
                loginOther(weibo,3);
                break;
            case R.id.textRegister:
                // One screen serves both registration and password reset; type "1" or "2" selects
                // which.
                startActivity(new Intent(this, Activity_Register.class).putExtra("type", "1"));
                break;
            case R.id.textForget:
                startActivity(new Intent(this, Activity_Register.class).putExtra("type", "2"));
                break;
        }
    }

    private void loginOther(Platform platform,int platformType){
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("ShareSDK", "onError ---->  登录成功");
                // The platform's user id is the lookup key. A failed result is treated as no
                // linked account and leads to phone binding, not to an error message.
                NetWorkController.getTokenByOpenId(platform.getDb().getUserId(), platformType, loginAndRegister -> {
                    if (loginAndRegister.isResult()){
                        login(loginAndRegister);
                    }else {
                        startActivity(new Intent(Activity_Login.this, Activity_BindPhone.class)
                                .putExtra("name", platform.getDb().getUserName())
                                .putExtra("id",platform.getDb().getUserId())
                                .putExtra("icon",platform.getDb().getUserIcon())
                                .putExtra("type",String.valueOf(platformType)));
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toast("登录失败");
                Log.d("ShareSDK", "onError ---->  登录失败"+throwable.toString());
                Log.d("ShareSDK", "onError ---->  登录失败"+throwable.getStackTrace().toString());
                Log.d("ShareSDK", "onError ---->  登录失败"+throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                toast("登录取消");
                Log.d("ShareSDK", "onCancel ---->  登录取消");
            }
        });
        // Starts the platform request. Its outcome arrives only through the listener, which is why
        // the listener is set just before.
        platform.showUser(null);
    }


    private void login(LoginAndRegister loginAndRegister){
        String token=loginAndRegister.getData().getToken();
        String rongyunToken=loginAndRegister.getData().getRongToken();
        SharepreferencesUtils.getInstance().putString(Utils.TOKEN, token);
        SharepreferencesUtils.getInstance().putString(Utils.RONGYUN_TOKEN, rongyunToken);
        SharepreferencesUtils.getInstance().apply();

        // Unlike the bind screen, success here only opens the main screen and closes this one.
        RongYunUtils.getInstance().connect(rongyunToken, this, new RongYunUtils.RongYunLogin() {
            @Override
            public void rongYunLogin(String userId) {
                startActivity(new Intent(Activity_Login.this, MainActivity.class));
                finish();
            }

            @Override
            public void rongYunLoginFail() {
                toast("登录失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and cleared in onDestroy, so the bind screen can finish this
        // one once binding succeeds.
        Utils.setActivity_login(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.setActivity_login(null);
        // Drops the account kept by each platform used in this session; platforms that were never
        // tapped are null and skipped.
        if (wechat!=null){
            wechat.removeAccount(true);
        }
        if (qq!=null){
            qq.removeAccount(true);
        }
        if (weibo!=null){
            weibo.removeAccount(true);
        }
    }

    /********************
     MVP定义的接口回调函数的实现
     ********************/
    @Override
    public void onSuccess() {
        // Success path of password login: closes the dialog shown in onViewClicked, opens the main
        // screen, and closes this one.
        cancelLoadingDialog();
        startActivity(new Intent(Activity_Login.this, MainActivity.class));
        finish();
    }

    @Override
    public void onFail(String msg) {
        cancelLoadingDialog();
        toast(msg);
    }
}
