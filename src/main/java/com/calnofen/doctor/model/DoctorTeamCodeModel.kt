/*
 * Every field starts empty, so a freshly built object holds empty strings rather than null.
 */
package com.calnofen.doctor.model

/**
 * 团队二维码（患者扫码添加团队）
 */
class DoctorTeamCodeModel {
    var data: DataBean = DataBean()

    class DataBean {
        var codeImage: String = ""
        var position: String = ""
        var name: String = ""
    }
}
