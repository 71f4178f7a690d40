package com.calnofen.doctor.model

/**
 * 个人图文咨询服务：与团队的同一形状
 */
typealias PersonImgBusinessesListModel = ImageBusinessesListModel
