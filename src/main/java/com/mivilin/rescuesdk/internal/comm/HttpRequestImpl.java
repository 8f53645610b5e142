/*
 * Performs blocking GET requests through the injected OkHttp client with no-cache and keep-alive
 * headers and returns the full response body.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestImpl implements HttpRequest {
    private final OkHttpClient httpClient;

    @Inject
    public HttpRequestImpl(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public byte[] get(String url) throws IOException {
        // A malformed string fails here with MalformedURLException, which is an IOException.
        URL networkUrl = new URL(url);
        return get(networkUrl);
    }

    @Override
    public byte[] get(URL url) throws IOException {
        Request request = createRequest(url);
        // Synchronous call on the current thread; network failures throw IOException.
        Response response = httpClient.newCall(request).execute();
        if (response.body() == null) {
            throw new IOException("OkHttp response body was null!");
        }

        // Reads the whole body into memory at once.
        return response.body().bytes();
    }

    private static Request createRequest(URL url) {
        return new Request.Builder()
                .url(url)
                .addHeader("Pragma", "no-cache")
                .addHeader("Connection", "Keep-Alive")
                .build();
    }
}
