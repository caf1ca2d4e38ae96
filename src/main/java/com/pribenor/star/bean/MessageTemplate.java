/*
 * Parsed SMS templates, each with an id and text. Each also has a background colour that the app
 * sets per row and that is never read from the JSON.
 */
package com.pribenor.star.bean;

import com.pribenor.star.R;
import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetSosMessageType: the SMS templates in Data.
 */
public class MessageTemplate extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String Id;
        private String Contents;

        /**
         * Colour resource id of the row's background; not part of the reply.
         */
        private int background;

        public String getId() {
            return Id;
        }

        public String getContents() {
            return Contents;
        }

        /**
         * Gson does not run field initializers, so an unset background reads as color_white.
         */
        public int getBackground() {
            return background == 0 ? R.color.color_white : background;
        }

        /**
         * Takes a colour resource id such as R.color.color_white, not a colour value, because
         * Adapter_Template resolves it with ContextCompat.getColor.
         */
        public void setBackground(int background) {
            this.background = background;
        }
    }
}
