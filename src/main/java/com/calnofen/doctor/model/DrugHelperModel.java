/*
 * Paged reply whose rows hold only an int id and a name. PageDataBean supplies the page number,
 * the total and the last and next page flags.
 */
package com.calnofen.doctor.model;

/**
 * 用药助手：药品列表（分页）
 */
public class DrugHelperModel extends BaseModel {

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
