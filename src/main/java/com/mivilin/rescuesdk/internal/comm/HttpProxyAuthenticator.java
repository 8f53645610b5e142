/*
 * OkHttp proxy authenticator that answers a proxy's challenge by retrying the request once with
 * Basic credentials from ProxyCredentials. It gives up when credentials are missing or the
 * rejected request already carried them.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.comm.net.ProxyCredentials;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.slf4j.Logger;

public class HttpProxyAuthenticator implements Authenticator {
    private final Logger logger = ExternalLoggerFactory.getLogger(HttpProxyAuthenticator.class);
    private final ProxyCredentials proxyCredentials;

    public HttpProxyAuthenticator(ProxyCredentials proxyCredentials) {
        this.proxyCredentials = proxyCredentials;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A header on the rejected request means these credentials were already tried and refused;
        // returning null makes OkHttp stop rather than retry without end.
        if (response.request().header("Proxy-Authorization") != null) {
            logger.error("Authentication failed. Give up; we have already failed to authenticate.");
            return null;
        }

        String username = proxyCredentials.getUsername();
        String password = proxyCredentials.getPassword();

        // Either part missing means no retry; OkHttp then hands the proxy's rejection back to the
        // caller.
        if (username == null || password == null) {
            logger.error("Authentication failed. Failed to get credential so give up");
            return null;
        }

        // Credentials.basic encodes username:password as a Basic authorization value.
        String credential = Credentials.basic(username, password);
        return response.request().newBuilder()
                .header("Proxy-Authorization", credential)
                .build();
    }
}
