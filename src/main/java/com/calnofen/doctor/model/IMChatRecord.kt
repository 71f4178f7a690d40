package com.calnofen.doctor.model

/**
 * 聊天记录的一条消息：type 为 txt、img 或 audio；ext 为 JSON 文本（可空）
 */
class IMChatRecord {
    /**
     * When present, it holds an IMChatRecordExt as JSON text.
     */
    var ext: String? = null
    var fromUser: String = ""
    var fromUserHeadImg: String = ""
    var fromUserName: String = ""
    var type: String = ""
    var msg: String = ""
    var url: String = ""
}
