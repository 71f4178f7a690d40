/*
 * Immutable: the list, and each disease's id and name, are set once through constructors.
 */
package com.calnofen.doctor.model

/**
 * 医生擅长病症
 */
class DoctorExperienceModel(val data: List<DataBean>) {

    class DataBean(val diseaseId: Int, val diseaseName: String)
}
