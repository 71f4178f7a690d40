/*
 * Not a BaseModel subclass, so it carries no code or message; data lists each invited doctor's
 * name and a time kept as text.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 经本医生邀请完成注册的医生
 */
public class DoctorToDoctorModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String time;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }
}
