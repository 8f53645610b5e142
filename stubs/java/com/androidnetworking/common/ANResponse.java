/*
 * Stand-in for Fast Android Networking (not served on Maven Central): the outcome of a
 * synchronous request, either a result or an ANError, with the OkHttp response when there was one.
 */
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public class ANResponse<T> {

    private final T result;
    private final ANError error;
    private final Response okHttpResponse;

    private ANResponse(T result, ANError error, Response okHttpResponse) {
        this.result = result;
        this.error = error;
        this.okHttpResponse = okHttpResponse;
    }

    public static <T> ANResponse<T> success(T result, Response response) {
        return new ANResponse<>(result, null, response);
    }

    public static <T> ANResponse<T> failed(ANError error) {
        return new ANResponse<>(null, error, null);
    }

    public static <T> ANResponse<T> failed(ANError error, Response response) {
        return new ANResponse<>(null, error, response);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }

    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
