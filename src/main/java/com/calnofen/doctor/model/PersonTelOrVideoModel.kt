/*
 * Only the nested time-slot class is Serializable, so a slot can be serialized on its own, while
 * the outer model and DataBean cannot.
 */
package com.calnofen.doctor.model

import java.io.Serializable

/**
 * 个人电话/视频咨询服务及其可预约时间段
 * @param isOpen 5 开启，10 关闭
 */
class PersonTelOrVideoModel {
    var data: DataBean = DataBean()

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var price: Int = 0
        var content: String = ""
        var isOpen: Int = 0
        var businessTimesList: List<BusinessTimesListBean> = listOf()

        /**
         * @param status 1 可预约，0 不可预约
         */
        class BusinessTimesListBean : Serializable {
            var id: Int = 0
            var status: Int = 0
            var delFlag: Int = 0
            var times: String? = null
            // weeks and times are both nullable strings, so a slot may lack either one.
            var weeks: String? = null
            var type: Int = 0
        }
    }
}
