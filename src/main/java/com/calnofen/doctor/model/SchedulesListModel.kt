/*
 * Two levels of lists: each outer entry holds only the plans of one group, and each plan has its
 * own int id plus yearAndMonth, weekTime, todayTime and title strings.
 */
package com.calnofen.doctor.model

/**
 * 诊后计划列表：按日分组
 */
class SchedulesListModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var doctorSchedulesListSingleVOList: List<DoctorSchedulesListSingleVOListBean> = listOf()

        class DoctorSchedulesListSingleVOListBean {
            var id: Int = 0
            var yearAndMonth: String = ""
            var weekTime: String = ""
            var todayTime: String = ""
            var title: String = ""
        }
    }
}
