/*
 * The team list starts empty. Each team has an int id, a name, an image url and a creation time
 * kept as text.
 */
package com.calnofen.doctor.model

/**
 * 医生所在的团队（工作室）列表
 */
class DoctorTeamModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var imagesUrl: String = ""
        var createdAt: String = ""
    }
}
