/*
 * Has the fields of the personal edit body plus doctorTeamId, cycle and isFree. Its own nested
 * time-slot type has the same fields as the personal one.
 */
package com.calnofen.doctor.logic.params

/**
 * 修改服务（图文/电话/视频，团队与个人）的请求体；价格以分为单位
 */
class EditTeamBusinessesServiceParams {
    var id: Int = 0
    var doctorTeamId: Int = 0
    var name: String = ""
    var price: Int = 0
    var cycle: Int = 0
    var content: String = ""
    var isFree: Int = 0
    var isOpen: Int = 0
    var type: Int = 0
    /**
     * Null until set, unlike the other fields, which start as empty text or zero.
     */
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
