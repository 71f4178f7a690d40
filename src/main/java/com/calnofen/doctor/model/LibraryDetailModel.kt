/*
 * Each question holds a type code, a name and its options, and each option carries only a name.
 */
package com.calnofen.doctor.model

/**
 * 问卷详情：题目列表（type 5 填空、10 单选、15 多选、20 图片）
 */
class LibraryDetailModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var type: Int = 0
        var name: String = ""
        var quesAnswerVOList: List<QuesAnswerVOListBean> = listOf()

        class QuesAnswerVOListBean {
            var name: String = ""
        }
    }
}
