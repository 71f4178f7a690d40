package com.calnofen.doctor.model

/**
 * 系统通知（列表项）
 */
class NoticeListModel(val title: String, val createdAt: String)
