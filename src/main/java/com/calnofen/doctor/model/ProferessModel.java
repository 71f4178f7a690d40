/*
 * Each title entry has a string id and a name, both with setters, unlike most models here, so
 * callers can build or change entries.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 职称列表
 */
public class ProferessModel extends BaseModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
