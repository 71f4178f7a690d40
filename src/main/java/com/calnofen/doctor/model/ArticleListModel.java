/*
 * Reply whose data is a PageDataBean of ListBean rows. The paging fields (page number, total, last
 * and next page flags) come from that base class, and each row carries the article's display and
 * link fields.
 */
package com.calnofen.doctor.model;

/**
 * 文章列表（分页）：资讯与我的收藏
 */
public class ArticleListModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Declares no fields of its own; it only fixes the row type of PageDataBean.
     */
    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private String coverImage;
            private String title;
            private String author;
            private String createdAt;
            private String shareLink;
            private String detailsLink;

            public String getCoverImage() {
                return coverImage;
            }

            public String getTitle() {
                return title;
            }

            public String getAuthor() {
                return author;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getShareLink() {
                return shareLink;
            }

            public String getDetailsLink() {
                return detailsLink;
            }
        }
    }
}
