/*
 * Callbacks the login presenter uses to report the outcome; onFail may receive null.
 */
package com.pribenor.star.login.view;

public interface ILoginAndRegisterView {


    void onSuccess();

    void onFail(String msg);

}
