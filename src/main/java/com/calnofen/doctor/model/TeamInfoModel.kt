/*
 * Wraps one record of id, name and content; the defaults are zero and empty strings.
 */
package com.calnofen.doctor.model

/**
 * 当前团队（工作室）的资料
 */
class TeamInfoModel {
    var data: DataBean = DataBean()

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var content: String = ""
    }
}
