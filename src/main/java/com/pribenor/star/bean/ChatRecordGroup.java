/*
 * Parsed list of groups with chat records, each with its id, name and image path. Gson fills the
 * fields by their JSON key names, and Data is null when the key is missing.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetChatRecordList: the groups that have chat records, in Data.
 */
public class ChatRecordGroup extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String GroupId;
        private String GroupName;
        private String GroupImg;

        public String getGroupId() {
            return GroupId;
        }

        public String getGroupName() {
            return GroupName;
        }

        public String getGroupImg() {
            return GroupImg;
        }
    }
}
