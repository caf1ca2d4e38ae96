/*
 * Parsed member list of one group. Each entry gives the member's id, name and head image path,
 * with Owner marking the owner, and Gson maps every field by its JSON key name.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetGroupMember: the members of a group in Data.
 */
public class ChatGroupDetails extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String Uid;
        private String UserName;
        private String HeadImg;
        /**
         * "true" for the group's owner.
         */
        private String Owner;

        public String getUid() {
            return Uid;
        }

        public String getUserName() {
            return UserName;
        }

        public String getHeadImg() {
            return HeadImg;
        }

        /**
         * The value is text and may be null, so compare it as "true".equals(getOwner()).
         */
        public String getOwner() {
            return Owner;
        }
    }
}
