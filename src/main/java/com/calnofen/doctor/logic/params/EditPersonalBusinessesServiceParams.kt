/*
 * Mutable body where id picks the service to change. The nested time-slot list stays null unless
 * the caller sets it, while the other fields default to empty text or zero.
 */
package com.calnofen.doctor.logic.params

/**
 * 新增/修改个人电话、视频咨询服务的请求体；价格以分为单位
 */
class EditPersonalBusinessesServiceParams {
    var id: Int = 0
    var name: String = ""
    var price: Int = 0
    var content: String = ""
    var isOpen: Int = 0
    var type: Int = 0
    var businessTimesList: List<BusinessTimesListBean>? = null

    class BusinessTimesListBean {
        var businessId: Int = 0
        var id: Int = 0
        var status: Int = 0
        var delFlag: Int = 0
        var times: String? = null
        var weeks: String? = null
        var type: Int = 0
    }
}
