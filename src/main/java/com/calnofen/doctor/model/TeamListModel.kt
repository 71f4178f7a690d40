/*
 * A two-level list in which each group bean carries its own patients in patientInfosVOS, so a
 * group without patients keeps the empty default list.
 */
package com.calnofen.doctor.model

/**
 * 一个团队（或医生本人）的患者：按分组列出
 */
class TeamListModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: String = ""
        var name: String = ""
        var patientInfosVOS: List<Patient> = listOf()
    }

    class Patient {
        var teamId: String = ""
        var id: String = ""
        var userId: String = ""
        var ossHeadimgurl: String = ""
        var name: String = ""
        var sex: Int = 0
        var createdAt: String = ""
        /**
         * label is the only nullable field here, so readers must handle null.
         */
        var label: String? = null
        var age: Int = 0
    }
}
