/*
 * Parsed page of the music list: TotalPage gives the number of pages and MusicList holds this
 * page's tracks. Each track also carries two view-state fields, a play icon and a background
 * colour, which the app sets per row. Both are resource ids that fall back to defaults while zero,
 * so a fresh reply can be bound without any setup.
 */
package com.pribenor.star.bean;

import com.pribenor.star.R;
import com.pribenor.star.utils.base.BaseBean;

import java.util.List;

/**
 * Server reply for GetMusicList: one page of tracks and the page count in Data.
 */
public class MusicList extends BaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        /**
         * Holds the page count as sent; a missing key leaves the int default of 0.
         */
        private int TotalPage;
        private List<MusicListBean> MusicList;

        public int getTotalPage() {
            return TotalPage;
        }

        public List<MusicListBean> getMusicList() {
            return MusicList;
        }

        public static class MusicListBean {

            private String MusicName;
            private String Artist;
            private String Img;
            private String MusicUrl;

            /**
             * Resource ids of the row's play icon and background; not part of the reply.
             */
            private int playImage;
            private int bgGround;

            public String getMusicName() {
                return MusicName;
            }

            public String getArtist() {
                return Artist;
            }

            public String getImg() {
                return Img;
            }

            public String getMusicUrl() {
                return MusicUrl;
            }

            /**
             * Gson does not run field initializers, so an unset icon reads as icon_music_play.
             */
            public int getPlayImage() {
                return playImage == 0 ? R.mipmap.icon_music_play : playImage;
            }

            /**
             * Takes a drawable resource id. Passing 0 resets the row to the default play icon,
             * since the getter treats 0 as unset.
             */
            public void setPlayImage(int playImage) {
                this.playImage = playImage;
            }

            /**
             * An unset background reads as color_white.
             */
            public int getBgGround() {
                return bgGround == 0 ? R.color.color_white : bgGround;
            }

            /**
             * Takes a colour resource id; 0 likewise falls back to color_white.
             */
            public void setBgGround(int bgGround) {
                this.bgGround = bgGround;
            }
        }
    }
}
