/*
 * Paged reply whose rows hold a title and a content string; content is kept unrendered, so the
 * caller must format it for display.
 */
package com.calnofen.doctor.model;

/**
 * 帮助列表（分页）：标题与富文本内容
 */
public class PatientHelperModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
