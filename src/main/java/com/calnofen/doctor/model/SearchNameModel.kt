/*
 * The ids are strings, unlike the int ids of most models, and label is the only field that may be
 * null.
 */
package com.calnofen.doctor.model

/**
 * 按姓名搜索到的患者，每行带所在团队
 */
class SearchNameModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: String = ""
        var ossHeadimgurl: String = ""
        var name: String = ""
        var label: String? = null
        var sex: Int = 0
        var age: Int = 0
        var teamId: String = ""
        var teamName: String = ""
    }
}
