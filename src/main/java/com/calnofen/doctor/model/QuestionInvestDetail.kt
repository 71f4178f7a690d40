/*
 * DataBean and AnswerBean are not fields of this class; they give the shape to parse data into
 * when it holds the answer list.
 */
package com.calnofen.doctor.model

/**
 * data 是问卷填写链接，或（问卷记录详情时）答题列表的 JSON 文本
 */
class QuestionInvestDetail {
    var data: String = ""

    class DataBean {
        var type: Int = 0
        var problem_name: String = ""
        var answer: List<AnswerBean> = listOf()
        var completion: String? = null
    }

    class AnswerBean {
        var answer_name: String = ""
        var status: String = ""
    }
}
