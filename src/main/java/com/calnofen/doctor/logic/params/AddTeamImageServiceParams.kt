/*
 * Like the personal version, but it carries doctorTeamId instead of type; every field defaults to
 * empty text or zero.
 */
package com.calnofen.doctor.logic.params

/**
 * 新增团队图文咨询服务的请求体；价格以分为单位
 */
class AddTeamImageServiceParams {
    var doctorTeamId: Int = 0
    var name: String = ""
    var price: Int = 0
    var cycle: Int = 0
    var content: String = ""
    var isFree: Int = 0
    var isOpen: Int = 0
}
