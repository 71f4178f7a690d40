/*
 * Mutable fields that start at 0 or empty text; the times and the note are plain strings.
 */
package com.calnofen.doctor.logic.params

/**
 * 更新诊后计划（以 jsonString 提交）
 */
class ScheduleParams {
    var id: Int = 0
    var weekTime: String = ""
    var todayTime: String = ""
    var title: String = ""
    var mark: String = ""
}
