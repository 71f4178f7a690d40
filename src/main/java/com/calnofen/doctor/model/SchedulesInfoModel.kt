/*
 * All four fields are text that starts empty; weekTime and todayTime are not parsed into dates
 * here.
 */
package com.calnofen.doctor.model

/**
 * 诊后计划详情
 */
class SchedulesInfoModel {
    var data: DataBean = DataBean()

    class DataBean {
        var title: String = ""
        var weekTime: String = ""
        var todayTime: String = ""
        var mark: String = ""
    }
}
