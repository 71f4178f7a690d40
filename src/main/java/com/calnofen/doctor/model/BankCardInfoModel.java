/*
 * The reply data holds one getter-only field, bankname, written in lowercase, unlike the camelCase
 * names of the other models.
 */
package com.calnofen.doctor.model;

/**
 * 银行卡归属：卡号所属银行
 */
public class BankCardInfoModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bankname;

        public String getBankname() {
            return bankname;
        }
    }
}
