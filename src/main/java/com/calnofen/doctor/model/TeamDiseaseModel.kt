/*
 * Holds a list of disease id and name pairs, which defaults to empty.
 */
package com.calnofen.doctor.model

/**
 * 当前团队（工作室）擅长的疾病；id 为疾病id
 */
class TeamDiseaseModel {
    var data: List<DataBean> = listOf()

    class DataBean {
        var id: Int = 0
        var diseaseName: String = ""
    }
}
