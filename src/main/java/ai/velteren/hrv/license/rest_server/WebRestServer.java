/*
 * Sends one JSON body over HTTPS as a POST or PATCH request and returns the status code together
 * with the response or error text. sendPostMessage runs the steps: openConnection2 sets up the
 * connection with a certificate-transparency hostname verifier, writeBodyAndGetResponseCode sends
 * the body and waits for the status, and readResponse or readErrorResponse reads the body. Which
 * of the two reads runs depends on whether the status is 200. The connection is disconnected in a
 * finally block whether the exchange returns or throws.
 */
package ai.velteren.hrv.license.rest_server;

import com.babylon.certificatetransparency.CTHostnameVerifierBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class WebRestServer {

    /**
     * The body is encoded as UTF-8 and written before the response code is asked for, because
     * getResponseCode completes the request and needs the body already on the stream.
     */
    private static int writeBodyAndGetResponseCode(HttpURLConnection conn, String body) throws IOException {
        OutputStream os = conn.getOutputStream();
        byte[] input = body.getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);
        return conn.getResponseCode();
    }

    /**
     * Each line is trimmed and the lines are joined with no separator, so a reply of "{", "
     * \"a\": 1", "}" comes back as "{\"a\": 1}".
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = br.readLine()) != null) {
            response.append(inputLine.trim());
        }
        return response.toString();
    }

    /**
     * The URL must use https, since the opened connection is cast to HttpsURLConnection; the
     * timeout in milliseconds applies both to connecting and to reading.
     */
    private static HttpURLConnection openConnection2(String url,
                                                     boolean needsOverridePatch, int timeout) throws IOException {
        URL uri = new URL(url);

        HttpsURLConnection conn = (HttpsURLConnection) uri.openConnection();
        HostnameVerifier defaultHostnameVerifier = conn.getHostnameVerifier();

        /*certificate transparency is checked for every host, so "*.*" is included*/
        HostnameVerifier hostnameVerifier = new CTHostnameVerifierBuilder(defaultHostnameVerifier).includeHost("*.*").build();
        conn.setHostnameVerifier(hostnameVerifier);

        conn.setDoOutput(true);
        // A chunk length of 0 selects the default chunk size, so the body is streamed without its
        // length being known in advance.
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        // With needsOverridePatch the method is set to PATCH and also named in the
        // X-HTTP-Method-Override header; otherwise the request is a plain POST.
        if (needsOverridePatch) {
            conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            conn.setRequestMethod("PATCH");
        } else {
            conn.setRequestMethod("POST");
        }

        return conn;
    }

    private static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    static private String readErrorResponse(HttpURLConnection conn) throws IOException {
        return readStream(conn.getErrorStream());
    }

    static private String readResponse(HttpURLConnection conn) throws IOException {
        return readStream(conn.getInputStream());
    }

    public static PostResult sendPostMessage(String domain, boolean needsOverridePatch,
                                             String inMsg, int timeout) throws IOException {
        PostResult result = new PostResult();
        HttpURLConnection conn = null;
        try {
            conn = openConnection2(domain, needsOverridePatch, timeout);
            result.status = writeBodyAndGetResponseCode(conn, inMsg);
            // Only status 200 counts as success; any other code, other 2xx codes included, is read
            // from the error stream.
            result.outMsg = (result.status == HttpsURLConnection.HTTP_OK) ? readResponse(conn) : readErrorResponse(conn);
            return result;
        } finally {
            disconnect(conn);
        }
    }
}
