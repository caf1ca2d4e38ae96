/*
 * Holds the parsed reply of a chat-record request: a success flag, a message and a list of
 * records. Each record carries a sender id, content, content type, display name and avatar. Each
 * record also has a selection flag and derives View visibility constants, so a layout can show a
 * text or image body and place the record on the current user's side or the other side.
 */
package com.pribenor.star;

import android.view.View;

import com.pribenor.star.utils.Utils;

import java.util.List;

public class ChatRecordList {

    private boolean Result;
    private String Msg;
    private List<DataBean> Data;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean{

        private String FormId;
        private String Content;
        private String ContentType;
        private String Name;
        private String HeadImg;

        /**
         * Defaults to false and changes only through setSelected; no reply field feeds it.
         */
        private boolean selected;

        public String getFormId() {
            return FormId;
        }

        public void setFormId(String formId) {
            FormId = formId;
        }

        public String getContent() {

            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getContentType() {
            return ContentType;
        }

        public void setContentType(String ContentType) {
            this.ContentType = ContentType;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getHeadImg() {
            return HeadImg;
        }

        public void setHeadImg(String HeadImg) {
            this.HeadImg = HeadImg;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Returns View.VISIBLE only when ContentType equals "RC:TxtMsg", otherwise View.GONE.
         * ContentType must be set, because equals is called on it; getImageGone works the same way
         * with "RC:ImgMsg".
         */
        public int getTextGone(){
            return ContentType.equals("RC:TxtMsg")?View.VISIBLE:View.GONE;
        }

        public int getImageGone(){
            return ContentType.equals("RC:ImgMsg")?View.VISIBLE:View.GONE;
        }

        /**
         * Compares the sender id with Utils.getUserId(). When FormId matches, this gives VISIBLE
         * and getLinearOtherGone gives GONE, so exactly one side is shown. FormId must be
         * non-null.
         */
        public int getLinearMeGone(){
            return FormId.equals(Utils.getUserId())?View.VISIBLE:View.GONE;
        }

        public int getLinearOtherGone(){
            return FormId.equals(Utils.getUserId())?View.GONE:View.VISIBLE;
        }
    }
}
