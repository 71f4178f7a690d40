// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// request failure; the code is the HTTP status for a non-2xx reply, -1 for any other failure.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause == null ? null : cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.code = code;
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
