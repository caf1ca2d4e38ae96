/*
 * Parsed list of the user's souvenir books. Each entry gives the book's id, title, cover image
 * path, and the date and place it was created. CreateDate stays in the server's text form; this
 * class never parses it.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetSouvenirList: the user's souvenir books in Data.
 */
public class SouvenirList extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String Id;
        private String Title;
        private String Img;
        private String CreateDate;
        private String CreateAddress;

        public String getId() {
            return Id;
        }

        public String getTitle() {
            return Title;
        }

        public String getImg() {
            return Img;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public String getCreateAddress() {
            return CreateAddress;
        }
    }
}
