/*
 * Parsed full souvenir book: Main holds the header (id, cover image, music path and name, title)
 * and Cont holds the content blocks in reply order. Each block's CategoryId uses the same codes as
 * JsonAddPicture.DetailBean and tells how to read Contents.
 */
package com.pribenor.star.bean;

import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetSouvenirBookAll: the book's header in Main and its blocks in Cont.
 */
public class SouvenirBookAll extends BaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        private MainBean Main;
        private List<ContBean> Cont;

        public MainBean getMain() {
            return Main;
        }

        public List<ContBean> getCont() {
            return Cont;
        }

        public static class MainBean {

            /**
             * This Id is an int, while JsonAddPicture.setId takes a String, so the value must be
             * converted before it is sent back.
             */
            private int Id;
            private String Img;
            private String Music;
            private String MusicName;
            private String Title;

            public int getId() {
                return Id;
            }

            public String getImg() {
                return Img;
            }

            public String getMusic() {
                return Music;
            }

            public String getMusicName() {
                return MusicName;
            }

            public String getTitle() {
                return Title;
            }
        }

        public static class ContBean {

            private String Id;
            private String Contents;
            /**
             * "1" text, "2" images, "3" chat records.
             */
            private String CategoryId;

            public String getId() {
                return Id;
            }

            public String getContents() {
                return Contents;
            }

            public String getCategoryId() {
                return CategoryId;
            }
        }
    }
}
