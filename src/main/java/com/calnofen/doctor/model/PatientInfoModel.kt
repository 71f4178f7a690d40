/*
 * data and id start null and may stay null, while userId, countGroup and label start at 0 or empty
 * text.
 */
package com.calnofen.doctor.model

/**
 * 患者详情：所在分组数与备注
 */
class PatientInfoModel {
    var data: DataBean? = null

    class DataBean {
        var id: Int? = null
        var userId: Int = 0
        var countGroup: Int = 0
        var label: String = ""
    }
}
