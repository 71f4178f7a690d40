/*
 * Describes one chat message as mutable string fields with plain getters and setters: who sends
 * it, to whom, its text, its type and its target type. The nested DataBean holds extra details
 * that tie the message to an order, a conversation or a questionnaire. Every field starts null and
 * nothing here checks or fills in values, so anything not set stays null.
 */
package com.calnofen.doctor.logic.params;

/**
 * 发进会话的一条消息（JSON 请求体）：ext 是 DataBean 的 JSON 文本
 */
public class IMConsultFormParams {

    private String msg;
    private String fromUser;
    private String toUser;
    private String type;
    private String targetType;
    /**
     * A string rather than a DataBean, so the details sit in the body as one text value and must
     * be parsed again by whoever reads them.
     */
    private String ext;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * No field of the outer class holds this type; it reaches a message only through ext, so
     * changing a DataBean after ext is set does not change the message.
     */
    public static class DataBean {
        /**
         * Flags such as this one and isQuestionnaire are strings, not booleans, so their meaning
         * rests on whatever text the caller puts in.
         */
        private String isGroup;
        private String isQuestionnaire;
        private String questionnaireId;
        private String orderId;
        private String conversationId;
        private String fromId;
        private String fromType;
        private String userIds;
        /**
         * Kept as plain text; no date type or format is enforced here.
         */
        private String time;
        private String url;

        public String getIsGroup() {
            return isGroup;
        }

        public void setIsGroup(String isGroup) {
            this.isGroup = isGroup;
        }

        public String getIsQuestionnaire() {
            return isQuestionnaire;
        }

        public void setIsQuestionnaire(String isQuestionnaire) {
            this.isQuestionnaire = isQuestionnaire;
        }

        public String getQuestionnaireId() {
            return questionnaireId;
        }

        public void setQuestionnaireId(String questionnaireId) {
            this.questionnaireId = questionnaireId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public String getUserIds() {
            return userIds;
        }

        public void setUserIds(String userIds) {
            this.userIds = userIds;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
