package com.calnofen.doctor.model;

/**
 * What a web page hands to the app's share button: the share content, and whether to hide the button.
 */
public class HtmlModel {

    /**
     * Can be null, for example when a page only hides the button.
     */
    private ShareBean share;
    /**
     * A page that leaves this out gets false, so the button stays visible.
     */
    private boolean isHidden;

    public ShareBean getShare() {
        return share;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public static class ShareBean {
        private String url;
        private String img;
        private String title;
        private String desc;

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
