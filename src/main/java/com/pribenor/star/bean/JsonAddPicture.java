/*
 * Collects a souvenir book's header and its blocks so that Gson can write them as one JSON object
 * whose keys are the field names exactly as spelled here. The caller fills it through the setters,
 * adds one DetailBean per block, and then serialises it. DetailBean's three visibility getters let
 * a single row layout show only the text, image or chat view that matches each block's category.
 */
package com.pribenor.star.bean;

import android.view.View;

import java.util.List;

/**
 * A souvenir book as sent to the server: Gson writes it as the JsonData of AddSouvenir and
 * UpdateSouvenir. Unset fields are left out of the JSON.
 */
public class JsonAddPicture {

    private String Id;
    private String Title;
    private String Img;
    private String Music;
    private String MusicName;
    private String Address;
    /**
     * Ids of removed blocks, each followed by a comma, e.g. "5,9,".
     */
    private String DeleteId;
    private List<DetailBean> Detail;

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public void setMusic(String Music) {
        this.Music = Music;
    }

    public void setMusicName(String MusicName) {
        this.MusicName = MusicName;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setDeleteId(String DeleteId) {
        this.DeleteId = DeleteId;
    }

    public void setDetail(List<DetailBean> Detail) {
        this.Detail = Detail;
    }

    /**
     * One block of the book. CategoryId "1" is text, "2" comma-joined image paths, "3" a JSON list
     * of chat records; Content holds it. A new block has no Id.
     */
    public static class DetailBean {

        private String Id;
        private String Content;
        private String CategoryId;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public void setCategoryId(String CategoryId) {
            this.CategoryId = CategoryId;
        }

        /**
         * Exactly one of the three getters below returns View.VISIBLE for CategoryId "1", "2" or
         * "3". CategoryId must be non-null.
         */
        public int getTextGone() {
            return CategoryId.equals("1") ? View.VISIBLE : View.GONE;
        }

        public int getImageGone() {
            return CategoryId.equals("2") ? View.VISIBLE : View.GONE;
        }

        /**
         * For any other category, such as "4", all three getters return GONE and the row shows
         * none of the three views.
         */
        public int getChatGone() {
            return CategoryId.equals("3") ? View.VISIBLE : View.GONE;
        }
    }
}
