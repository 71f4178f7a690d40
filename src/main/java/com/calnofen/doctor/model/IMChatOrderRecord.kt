/*
 * Three text fields that start empty; the id is a string, not a number.
 */
package com.calnofen.doctor.model

/**
 * 历史咨询记录的一行（一个订单）
 */
class IMChatOrderRecord {
    var id: String = ""
    var typeName: String = ""
    var createdAt: String = ""
}
