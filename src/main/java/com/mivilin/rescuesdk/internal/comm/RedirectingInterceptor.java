package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a temporary or permanent redirect of a request that has a body (such as the session-init
 * POST) by sending the same request, method and body included, to the new location. OkHttp itself
 * would turn such a redirect into a GET without a body. At most MAX_REDIRECTS hops are followed.
 */
public class RedirectingInterceptor implements Interceptor {

    private static final int MAX_REDIRECTS = 5;
    private static final int HTTP_TEMPORARY_REDIRECT = 307;
    private static final int HTTP_PERMANENT_REDIRECT = 308;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int redirects = 0;
        while (isRedirect(response.code()) && request.body() != null && redirects < MAX_REDIRECTS) {
            String location = response.header("Location");
            if (location == null || request.url().resolve(location) == null) {
                break;
            }
            Request.Builder builder = request.newBuilder().url(request.url().resolve(location));
            if (response.code() == HttpURLConnection.HTTP_SEE_OTHER) {
                builder.get().removeHeader("Content-Length").removeHeader("Content-Type");
            }
            request = builder.build();
            response.close();
            response = chain.proceed(request);
            redirects++;
        }
        return response;
    }

    private static boolean isRedirect(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER || code == HTTP_TEMPORARY_REDIRECT
                || code == HTTP_PERMANENT_REDIRECT;
    }
}
