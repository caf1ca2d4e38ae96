/*
 * Holds the parsed chat groups, split into groups the user owns and groups they joined. Gson fills
 * the capitalised fields straight from JSON keys of the same name, so renaming a field breaks
 * parsing. Owned groups also carry a Random value and have setters for name and image; joined
 * groups can only be read.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetChatGroupList: the user's own groups and the groups they joined.
 */
public class ChatGroup extends BaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    /**
     * Either list is null when its key is missing from the reply, so callers must check before
     * iterating.
     */
    public static class DataBean {

        private List<SelfGroupListBean> SelfGroupList;
        private List<JoinGroupListBean> JoinGroupList;

        public List<SelfGroupListBean> getSelfGroupList() {
            return SelfGroupList;
        }

        public List<JoinGroupListBean> getJoinGroupList() {
            return JoinGroupList;
        }

        public static class SelfGroupListBean {

            private String GroupId;
            private String GroupName;
            private String Img;
            private String Random;

            public String getGroupId() {
                return GroupId;
            }

            public String getGroupName() {
                return GroupName;
            }

            /**
             * Only owned-group entries can be changed in place; JoinGroupListBean below offers
             * getters alone.
             */
            public void setGroupName(String GroupName) {
                this.GroupName = GroupName;
            }

            public String getImg() {
                return Img;
            }

            public void setImg(String Img) {
                this.Img = Img;
            }

            public String getRandom() {
                return Random;
            }
        }

        public static class JoinGroupListBean {

            private String GroupId;
            private String GroupName;
            private String Img;

            public String getGroupId() {
                return GroupId;
            }

            public String getGroupName() {
                return GroupName;
            }

            public String getImg() {
                return Img;
            }
        }
    }
}
