/*
 * Getter-only profile reply. Hospital, department and position each come as a display name paired
 * with a numeric id, and sex and real-name status are int codes.
 */
package com.calnofen.doctor.model;

/**
 * 医生个人信息
 */
public class DoctorInformationModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ossHeadimgurl;
        private String name;
        private String phone;
        private String birthday;
        /**
         * An int code; no names for its values are defined here.
         */
        private int sex;
        private String hospital;
        private int hospitalId;
        private String department;
        private int departmentId;
        private String position;
        /**
         * Held as a double while hospitalId and departmentId are ints, so a whole-number id such
         * as 3 reads back as 3.0 when turned into text.
         */
        private double positionId;
        private String content;
        /**
         * An int code; LoginModel's field of the same name documents its values, and nothing here
         * checks them.
         */
        private int realNameStatus;

        public String getOssHeadimgurl() {
            return ossHeadimgurl;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getSex() {
            return sex;
        }

        public String getHospital() {
            return hospital;
        }

        public int getHospitalId() {
            return hospitalId;
        }

        public String getDepartment() {
            return department;
        }

        public int getDepartmentId() {
            return departmentId;
        }

        public String getPosition() {
            return position;
        }

        public double getPositionId() {
            return positionId;
        }

        public String getContent() {
            return content;
        }

        public int getRealNameStatus() {
            return realNameStatus;
        }
    }
}
