/*
 * Stand-in for the TrueFace spoof-check service on this machine (spoof detection can't be rebuilt): a plain stand-in
 * that answers every POST of an image ({"img": base64}) with the spoof score a test sets, shaped
 * {"message","status","success","data":{"score"}}; a body without an image gets success false.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TrueFaceStandIn extends HttpStandIn {

    /** The score every check gets (higher is more likely a live face). */
    public volatile double score = 0.99;

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        JSONObject in = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        if (in.optString("img").isEmpty()) {
            out.put("message", "no image").put("status", "error").put("success", false);
        } else {
            out.put("message", "spoof check done").put("status", "ok").put("success", true)
                    .put("data", new JSONObject().put("score", score));
        }
        send(ex, 200, "application/json", out.toString());
    }
}
