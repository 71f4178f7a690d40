/*
 * Paged reply whose rows each hold a title, content and an isYes status code, with the paging
 * fields supplied by PageDataBean.
 */
package com.calnofen.doctor.model;

/**
 * 我的投稿（分页）
 */
public class ColumnListModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private String title;
            private String content;
            /**
             * An int rather than an enum, so a value outside those listed on its getter passes
             * through unchecked.
             */
            private int isYes;

            public String getTitle() {
                return title;
            }

            /**
             * 审核未通过的原因
             */
            public String getContent() {
                return content;
            }

            /**
             * 审核状态：5 审核中，10 审核通过，15 审核失败，20 已下架
             */
            public int getIsYes() {
                return isYes;
            }
        }
    }
}
