/*
 * The data is one string, not numbers, so callers must parse any amount out of this text.
 */
package com.calnofen.doctor.model;

/**
 * 收入金额（元）：累计、待结算、月收益
 */
public class AccountMoneyModel extends BaseModel {

    private String data;

    public String getData() {
        return data;
    }
}
