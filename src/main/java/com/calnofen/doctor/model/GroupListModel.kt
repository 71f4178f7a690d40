/*
 * The nullable id and exist start null, so callers must handle a group that lacks either one.
 */
package com.calnofen.doctor.model

/**
 * 患者分组列表；exist：该患者是否在此分组中
 */
class GroupListModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: Int? = null
        var name: String = ""
        var exist: Boolean? = null
    }
}
