package com.calnofen.doctor.model;

/**
 * The envelope of every server reply: code, message and, in the subclasses, data.
 */
public class BaseModel {

    /**
     * The one code of a successful reply.
     */
    public static final String SUCCESS_CODE = "200";

    /**
     * A String, so success is a text match with SUCCESS_CODE.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        // Calling equals on the constant keeps a missing code from throwing; a null code counts as
        // failure.
        return SUCCESS_CODE.equals(code);
    }
}
