/*
 * Nests a service's settings together with its list of time slots. Only the slot bean is
 * Serializable, so a slot can be put into an Intent or Bundle on its own.
 */
package com.calnofen.doctor.model

import java.io.Serializable

/**
 * 团队电话/视频咨询服务及其可预约时间段；价格以分为单位，isOpen 5 开启，时间段 status 1 可预约
 */
class TeamTelOrVideoBusinessesModel {
    var data: DataBean = DataBean()

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var price: Int = 0
        var content: String = ""
        var isOpen: Int = 0
        var businessTimesList: List<BusinessTimesListBean> = listOf()

        class BusinessTimesListBean : Serializable {
            var id: Int = 0
            var status: Int = 0
            var delFlag: Int = 0
            // times and weeks are nullable strings, and nothing in this file parses them.
            var times: String? = null
            var weeks: String? = null
            var type: Int = 0
        }
    }
}
