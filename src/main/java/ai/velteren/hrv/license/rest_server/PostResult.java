package ai.velteren.hrv.license.rest_server;

/**
 * Outcome of a request to the license server: the HTTP status and the body read back.
 */
public class PostResult {
    public int status;
    public String outMsg;

    public PostResult() {
    }
}
