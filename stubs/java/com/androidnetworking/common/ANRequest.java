/*
 * Stand-in for Fast Android Networking (not served on Maven Central): a built POST request that
 * runs synchronously on OkHttp and hands back the JSON reply or an ANError.
 */
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final String url;
    private final Map<String, String> headers;
    private final String body;
    private final String contentType;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.body = builder.body;
        this.contentType = builder.contentType;
    }

    /**
     * Sends the request and blocks until the reply. A 2xx reply whose body is a JSON object is a
     * success; anything else gives an error: errorCode 0 with detail "connectionError" when no
     * reply came, the HTTP status with detail "responseFromServerError" and the body for a
     * non-2xx reply, and detail "parseError" for a 2xx reply that is not JSON.
     */
    public ANResponse<JSONObject> executeForJSONObject() {
        String type = contentType;
        if (type == null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(h.getKey())) type = h.getValue();
            }
        }
        Response response;
        try {
            // Bytes keep the content type exactly as given (a signed header must not change).
            RequestBody requestBody = RequestBody.create(
                    (body == null ? "" : body).getBytes(StandardCharsets.UTF_8),
                    MediaType.parse(type == null ? JSON_TYPE : type));
            Request.Builder rb = new Request.Builder().url(url).post(requestBody);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) rb.header(h.getKey(), h.getValue());
            }
            response = AndroidNetworking.getClient().newCall(rb.build()).execute();
        } catch (IOException | RuntimeException e) {
            // No reply: unreachable server, timeout, or a URL or header that cannot be sent.
            ANError error = new ANError(e);
            error.setErrorCode(0);
            error.setErrorDetail("connectionError");
            return ANResponse.failed(error);
        }

        String text;
        try (ResponseBody rbody = response.body()) {
            text = rbody == null ? "" : rbody.string();
        } catch (IOException e) {
            ANError error = new ANError(e);
            error.setErrorCode(0);
            error.setErrorDetail("connectionError");
            return ANResponse.failed(error, response);
        }

        if (!response.isSuccessful()) {
            ANError error = new ANError(response);
            error.setErrorBody(text);
            error.setErrorDetail("responseFromServerError");
            return ANResponse.failed(error, response);
        }
        try {
            return ANResponse.success(new JSONObject(text), response);
        } catch (JSONException e) {
            ANError error = new ANError(e);
            error.setErrorCode(0);
            error.setErrorBody(text);
            error.setErrorDetail("parseError");
            return ANResponse.failed(error, response);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private String contentType;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(Map<String, String> headerMap) {
            if (headerMap != null) headers.putAll(headerMap);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject == null ? null : jsonObject.toString();
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
