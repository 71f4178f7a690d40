/*
 * Every field starts as empty text or zero, so any field the caller leaves unset keeps that
 * default.
 */
package com.calnofen.doctor.logic.params

/**
 * 新增个人图文咨询服务的请求体；价格以分为单位
 */
class AddImageServiceParams {
    var name: String = ""
    var cycle: Int = 0
    var price: Int = 0
    var content: String = ""
    var isFree: Int = 0
    var isOpen: Int = 0
    var type: Int = 0
}
