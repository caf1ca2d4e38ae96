/*
 * Contract for sending login-or-register parameters and getting the parsed result back through a
 * callback.
 */
package com.pribenor.star.login.model.impl;

import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.utils.retrofit.GetJsonObject;

import java.util.Map;

public interface ILoginAndRegister {

    void loginAndRegister(Map<String, String> map, GetJsonObject<LoginAndRegister> getJsonObject);
}
