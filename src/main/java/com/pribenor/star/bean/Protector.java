/*
 * Parsed guardian list. Each entry has an id, name, phone and a State flag that decides which
 * switch icon the row shows. State has a setter, so the flag can be changed locally, and getImage
 * reads the new value on the next bind.
 */
package com.pribenor.star.bean;

import com.pribenor.star.R;
import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetGuardian: the guardians in Data.
 */
public class Protector extends BaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String Id;
        private String Name;
        private String Phone;
        private String State;

        public String getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getPhone() {
            return Phone;
        }

        public String getState() {
            return State;
        }

        public void setState(String State) {
            this.State = State;
        }

        /**
         * Drawable for the switch: open for State "1", closed otherwise. State must be non-null.
         */
        public int getImage() {
            // Only the exact string "1" gives the open icon; "0" or "2" both give
            // icon_location_close.
            return State.equals("1") ? R.mipmap.icon_location_open : R.mipmap.icon_location_close;
        }
    }
}
