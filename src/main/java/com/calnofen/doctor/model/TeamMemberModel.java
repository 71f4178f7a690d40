/*
 * A read-only Java bean: its fields have getters but no setters, so the shown code can only read
 * them.
 */
package com.calnofen.doctor.model;

import java.util.List;

/**
 * 当前团队（工作室）的成员；isLeader 5 为负责人
 */
public class TeamMemberModel {

    /**
     * data stays null until something fills it, unlike the Kotlin models with their empty
     * defaults, so callers of getData must handle null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String ossHeadimgurl;
        private String name;
        private String department;
        private String position;
        /**
         * isLeader is an int code and is 0 when unset.
         */
        private int isLeader;

        public String getOssHeadimgurl() {
            return ossHeadimgurl;
        }

        public String getName() {
            return name;
        }

        public String getDepartment() {
            return department;
        }

        public String getPosition() {
            return position;
        }

        public int getIsLeader() {
            return isLeader;
        }
    }
}
