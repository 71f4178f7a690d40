/*
 * Paged reply like ArticleListModel, but each row has only a title and two links, one for sharing
 * and one for the detail page.
 */
package com.calnofen.doctor.model;

/**
 * 患者宣教资料（分页）
 */
public class PatientMaterialModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private String title;
            private String shareLink;
            private String detailsLink;

            public String getTitle() {
                return title;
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
