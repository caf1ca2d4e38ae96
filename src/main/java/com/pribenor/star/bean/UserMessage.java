/*
 * Data is a single object here, unlike the list replies. All its fields are strings, the phone
 * included, and Gson fills each from the JSON key of the same name, so a missing key reads as
 * null.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

/**
 * Server reply for GetUserInfo: the user's id, phone, head image path, name and SMS text in Data.
 */
public class UserMessage extends BaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        private String Uid;
        private String UserPhone;
        private String HeadImg;
        private String Name;
        private String SmsMessage;

        public String getUid() {
            return Uid;
        }

        public String getUserPhone() {
            return UserPhone;
        }

        public String getHeadImg() {
            return HeadImg;
        }

        public String getName() {
            return Name;
        }

        public String getSmsMessage() {
            return SmsMessage;
        }
    }
}
