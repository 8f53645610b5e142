package com.mivilin.rescuesdk.internal.comm.net;

/**
 * The proxy from the standard system properties: "https.proxyHost"/"https.proxyPort" when set,
 * else "http.proxyHost"/"http.proxyPort". The port defaults to 80.
 */
public class SystemPropertyHttpProxyConfiguration implements HttpProxyConfiguration {

    private static final int DEFAULT_PORT = 80;

    @Override
    public String getHost() {
        String host = System.getProperty("https.proxyHost");
        if (host == null || host.isEmpty()) {
            host = System.getProperty("http.proxyHost");
        }
        return host == null || host.isEmpty() ? null : host;
    }

    @Override
    public int getPort() {
        String port = !System.getProperty("https.proxyHost", "").isEmpty() ? System.getProperty("https.proxyPort") : System.getProperty("http.proxyPort");
        try {
            return port != null ? Integer.parseInt(port.trim()) : DEFAULT_PORT;
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }
}
