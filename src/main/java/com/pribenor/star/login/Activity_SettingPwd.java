/*
 * Lets a user who arrived with a session token and a RongYun token set a login password and then
 * log in with those tokens. doWork stores both intent extras, and onViewClicked and login read
 * them later. After the two fields match, the password is sent with the token. A successful reply
 * saves both tokens to shared preferences and connects to RongYun. When the connection succeeds,
 * MainActivity opens and this screen and the login screen close.
 */
package com.pribenor.star.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.rongyun.RongYunUtils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.systemUtils.edittext.PassWordEditText;

/**
 * 设置密码
 */
public class Activity_SettingPwd extends BaseActivity {
    @BindView(R.id.change_btn)
    Button changeBtn;
    @BindView(R.id.change_new_pwd1)
    PassWordEditText changeNewPwd1;
    @BindView(R.id.change_new_pwd2)
    PassWordEditText changeNewPwd2;
    private String token;
    private String rongyunToken;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_settingpwd;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        title.setText("设置登录密码");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void doWork(Context context) {
        token = getIntent().getStringExtra("token");
        rongyunToken = getIntent().getStringExtra("rongyunToken");
    }

    @OnClick(R.id.change_btn)
    public void onViewClicked() {
        String pwd1 = changeNewPwd1.getText().toString();
        String pwd2 = changeNewPwd2.getText().toString();
        // The check only catches both fields being empty; if just one is empty, the equality test
        // below fails and shows the mismatch message instead.
        if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
            toast("输入框不能为空");
        } else if (pwd1.equals(pwd2)) {
            //设置密码
            showLoadingDialog();
            // The token from the intent authorises the request, and the dialog is closed before
            // the result is checked.
            NetWorkController.setPassWord(pwd1, token, baseBean -> {
                cancelLoadingDialog();
                if (baseBean.isResult()) {
                    //成功
                    login();
                } else {
                    toast(baseBean.getMsg());
                }
            });
        } else {
            toast("两次密码不一致");
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The tokens are saved before the RongYun connection, so they stay stored even if that
        // connection later fails.
        SharepreferencesUtils.getInstance().putString(Utils.TOKEN, token);
        SharepreferencesUtils.getInstance().putString(Utils.RONGYUN_TOKEN, rongyunToken);
        SharepreferencesUtils.getInstance().apply();
        //连接融云
        RongYunUtils.getInstance().connect(rongyunToken, this, new RongYunUtils.RongYunLogin() {
            @Override
            public void rongYunLogin(String userId) {
                startActivity(new Intent(Activity_SettingPwd.this, MainActivity.class));
                finish();
                if (Utils.getActivity_login() != null) {
                    Utils.getActivity_login().finish();
                }
            }

            @Override
            public void rongYunLoginFail() {
                // On failure the user stays on this screen with the tokens already saved.
                toast("登录失败");
            }
        });
    }


}
