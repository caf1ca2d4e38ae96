/*
 * Parsed tokens from the login-type calls. Each value is text and is null when the server leaves
 * its key out.
 */
package com.pribenor.star.login.bean;

import com.pribenor.star.utils.base.BaseBean;

/**
 * Server reply for login, register and the third-party calls: the user's tokens in Data.
 */
public class LoginAndRegister extends BaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        private String Token;
        private String RongToken;
        /**
         * "true" when the user still has to set a password (OpenIdRegister only).
         */
        private String NeedPass;

        public String getToken() {
            return Token;
        }

        public String getRongToken() {
            return RongToken;
        }

        /**
         * The value is text and may be null, so compare it as "true".equals(getNeedPass()).
         */
        public String getNeedPass() {
            return NeedPass;
        }
    }
}
