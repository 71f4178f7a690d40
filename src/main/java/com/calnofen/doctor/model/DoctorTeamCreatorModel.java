/*
 * Not a BaseModel subclass; data is a plain boolean, so a value that is never set reads as false.
 */
package com.calnofen.doctor.model;

/**
 * 当前医生是否为当前团队（工作室）的负责人
 */
public class DoctorTeamCreatorModel {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
