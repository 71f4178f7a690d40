/*
 * Unlike most reply models, it does not extend BaseModel, so it has no code, message or isSuccess;
 * only the list of notices is read.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 暂停问诊公告列表
 */
public class CloseNoticeModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String doctorTeamName;
        /**
         * An end time kept as text; no date type or format is applied here.
         */
        private String toTime;
        private String content;

        public int getId() {
            return id;
        }

        public String getDoctorTeamName() {
            return doctorTeamName;
        }

        public String getToTime() {
            return toTime;
        }

        public String getContent() {
            return content;
        }
    }
}
