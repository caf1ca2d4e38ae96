/*
 * Sits between the login screen and LoginAndRegisterModel. It sends the form; on a positive result
 * it saves both returned tokens and connects to RongYun before telling the view it succeeded. A
 * server refusal passes the server's message to onFail, while a failed RongYun connect calls
 * onFail with null, so the view has to handle a null message.
 */
package com.pribenor.star.login.presenter;

import android.content.Context;

import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.login.model.LoginAndRegisterModel;
import com.pribenor.star.login.view.ILoginAndRegisterView;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.rongyun.RongYunUtils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;

import java.util.Map;

public class LoginAndRegisterPresenter {

    private ILoginAndRegisterView view;

    private LoginAndRegisterModel model;

    public LoginAndRegisterPresenter(ILoginAndRegisterView view) {
        this.view = view;
        this.model = new LoginAndRegisterModel();
    }

    public void loginAndRegister(Context context, Map<String, String> map) {
        // This lambda is the model's callback and runs on the main thread, so the view calls
        // inside it may touch the UI.
        model.loginAndRegister(map, loginAndRegister -> {
            if (loginAndRegister.isResult()) {
                String token = loginAndRegister.getData().getToken();
                String rongyunToken = loginAndRegister.getData().getRongToken();
                //将登录命get到的token保存
                SharepreferencesUtils.getInstance().putString(Utils.TOKEN, token);
                SharepreferencesUtils.getInstance().putString(Utils.RONGYUN_TOKEN, rongyunToken);
                // One apply after both puts. The tokens are stored before the RongYun connect
                // starts, so they stay saved even when that connect fails.
                SharepreferencesUtils.getInstance().apply();
                //链接融云
                RongYunUtils.getInstance().connect(rongyunToken, context, new RongYunUtils.RongYunLogin() {
                    @Override
                    public void rongYunLogin(String userId) {
                        view.onSuccess();
                    }

                    @Override
                    public void rongYunLoginFail() {
                        //请求失败
                        view.onFail(null);
                    }
                });
            } else {
                view.onFail(loginAndRegister.getMsg());
            }
        });
    }
}
