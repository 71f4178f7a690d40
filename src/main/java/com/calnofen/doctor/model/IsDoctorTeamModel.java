/*
 * Reply that wraps one boolean flag in a DataBean.
 */
package com.calnofen.doctor.model;

/**
 * 当前医生是否为团队（工作室）成员
 */
public class IsDoctorTeamModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean isDoctorTeamMember;

        /**
         * The doubled "Is" in the getter name comes from the field itself being named
         * isDoctorTeamMember.
         */
        public boolean isIsDoctorTeamMember() {
            return isDoctorTeamMember;
        }
    }
}
