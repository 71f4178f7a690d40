/*
 * Adds a DataBean to BaseModel's code and message. The bean has getters but no setters, so its
 * fields are read-only to callers.
 */
package com.calnofen.doctor.model;

/**
 * 医生提现账户（未设置时各项为空）
 */
public class AccountInfoModel extends BaseModel {

    /**
     * Stays null when the reply has no data, because Java leaves an unset object field null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String openName;
        private String peopleNum;
        private String cardNum;
        private String bankName;
        private String openBank;
        private String imgUrl;

        public String getOpenName() {
            return openName;
        }

        public String getPeopleNum() {
            return peopleNum;
        }

        public String getCardNum() {
            return cardNum;
        }

        public String getBankName() {
            return bankName;
        }

        public String getOpenBank() {
            return openBank;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
