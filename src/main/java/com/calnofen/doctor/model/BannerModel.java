/*
 * The data is a list of banners, each pairing an image with a jump type and a url.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 轮播图
 */
public class BannerModel extends BaseModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imageUrl;
        /**
         * A bare int; what each value means is decided by the code that reads it.
         */
        private int jumpType;
        private String url;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getUrl() {
            return url;
        }
    }
}
