/*
 * Sends the login-or-register form through the Retrofit service. The request runs on an IO thread,
 * and the parsed LoginAndRegister is delivered on the Android main thread to the given callback.
 */
package com.pribenor.star.login.model;

import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.login.model.impl.ILoginAndRegister;
import com.pribenor.star.utils.retrofit.BaseObserver;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Retrofit2Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LoginAndRegisterModel implements ILoginAndRegister {

    @Override
    public void loginAndRegister(Map<String, String> map, GetJsonObject<LoginAndRegister> getJsonObject) {
        Retrofit2Utils.create().loginANDregister(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<LoginAndRegister>() {
            @Override
            public void onSuccess(LoginAndRegister loginAndRegister) {
                // Only the success path reaches the callback; this class never calls it when the
                // request fails.
                getJsonObject.getJsonIbject(loginAndRegister);
            }
        });
    }
}
