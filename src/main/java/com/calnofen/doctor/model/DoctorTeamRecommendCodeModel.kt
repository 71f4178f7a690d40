/*
 * Has the same fields as DoctorTeamCodeModel's data plus an int count that starts at 0.
 */
package com.calnofen.doctor.model

/**
 * 医生邀请码（邀请医生注册）及已邀请人数
 */
class DoctorTeamRecommendCodeModel {
    var data: DataBean = DataBean()

    class DataBean {
        var count: Int = 0
        var codeImage: String = ""
        var position: String = ""
        var name: String = ""
    }
}
