/*
 * Parsed list of users, each with an id, display name and head image path. Gson maps each field to
 * the JSON key of the same name, so the spelling and case of the field names must match the reply.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetChatMsg: the users of the caller's groups in Data.
 */
public class ChatUser extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String Uid;
        private String Name;
        private String HeadImg;

        public String getUid() {
            return Uid;
        }

        public String getName() {
            return Name;
        }

        public String getHeadImg() {
            return HeadImg;
        }
    }
}
