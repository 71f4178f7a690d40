/*
 * content may be null, and isCanDelete stays false unless it is set.
 */
package com.calnofen.doctor.model

/**
 * 快捷回复列表
 */
class QuickReply {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: Int = 0
        var content: String? = null
        var isCanDelete: Boolean = false
    }
}
