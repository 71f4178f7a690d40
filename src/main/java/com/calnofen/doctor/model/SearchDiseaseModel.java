/*
 * Paged reply with the same row shape as DrugHelperModel, an int id and a name, with paging fields
 * from PageDataBean.
 */
package com.calnofen.doctor.model;

/**
 * 疾病搜索（分页）
 */
public class SearchDiseaseModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends PageDataBean<DataBean.ListBean> {

        public static class ListBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
