/*
 * Stand-in for Fast Android Networking (not served on Maven Central): the error of a failed
 * request, with the HTTP status (0 when no reply came), the reply body and a short detail.
 */
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private int errorCode = 0;
    private String errorBody;
    private String errorDetail;

    public ANError() {
    }

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /** An error for an HTTP reply: the error code is the reply's status. */
    public ANError(Response response) {
        super(response == null || response.message().isEmpty() ? null : response.message());
        if (response != null) {
            errorCode = response.code();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
