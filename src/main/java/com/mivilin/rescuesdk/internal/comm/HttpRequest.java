/*
 * Fetches a URL by GET and returns the whole body as bytes.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.net.URL;

public interface HttpRequest {
    byte[] get(String url) throws IOException;

    byte[] get(URL url) throws IOException;
}
