/*
 * The list starts empty; each questionnaire has an int id, a name and an introduction.
 */
package com.calnofen.doctor.model

/**
 * 问卷列表
 */
class QuestionListModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var introduction: String = ""
    }
}
