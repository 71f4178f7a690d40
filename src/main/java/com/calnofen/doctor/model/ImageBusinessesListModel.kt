package com.calnofen.doctor.model

import java.io.Serializable

/**
 * 图文咨询服务（团队与个人）
 * @param isFree 10 首位患者免费，5 不免费
 * @param isOpen 5 开启，10 关闭
 */
class ImageBusinessesListModel : Serializable {
    var id: Int = 0
    var doctorTeamId: Int = 0
    var name: String = ""
    var cycle: Int = 0
    var price: Int = 0
    var content: String = ""
    /**
     * The codes are opposite: isFree uses 10 for yes, but isOpen uses 5 for open.
     */
    var isFree: Int = 0
    var isOpen: Int = 0
}
