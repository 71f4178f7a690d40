/*
 * Holds three text fields, each starting as an empty string until the caller sets it.
 */
package com.calnofen.doctor.logic.params

/**
 * 发布/修改暂停问诊公告的请求体；新增时 id 为空
 */
class AddNoticeParams {
    var content: String = ""
    var toTime: String = ""
    var id: String = ""
}
