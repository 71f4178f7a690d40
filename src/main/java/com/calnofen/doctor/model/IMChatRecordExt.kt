package com.calnofen.doctor.model

/**
 * 消息 ext：患者填写完问卷的消息带 isReadQuestionnaire "1" 和问卷记录 id
 */
class IMChatRecordExt {
    /**
     * A String flag: compare it with "1" as text, not as a boolean.
     */
    var isReadQuestionnaire: String = ""
    var questionnaireId: String = ""
}
