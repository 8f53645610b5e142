/*
 * Stand-in for Amazon Rekognition SearchFacesByImage on this machine (face matching can't be rebuilt): a plain
 * stand-in whose answer a test sets - a match (with similarity and confidence), no match, or no face in the image
 * (the service's HTTP 400 "There are no faces in the image"). Signatures are not checked; searched collections are kept.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RekognitionStandIn extends HttpStandIn {

    public enum Answer { MATCH, NO_MATCH, NO_FACE }

    private static final String JSON = "application/x-amz-json-1.1";

    public volatile Answer answer = Answer.MATCH;
    /** Percent, as the service gives them. */
    public volatile double similarity = 99.5;
    public volatile double confidence = 99.9;
    /** The CollectionId of every search, in order. */
    public final List<String> searches = new CopyOnWriteArrayList<>();

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        JSONObject in = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
        if (!target.equals("RekognitionService.SearchFacesByImage")) {
            send(ex, 400, JSON, new JSONObject().put("__type", "UnknownOperationException").toString());
            return;
        }
        searches.add(in.optString("CollectionId"));
        if (answer == Answer.NO_FACE) {
            send(ex, 400, JSON, new JSONObject().put("__type", "InvalidParameterException")
                    .put("Message", "There are no faces in the image. Should be at least 1.").toString());
            return;
        }
        JSONArray matches = new JSONArray();
        if (answer == Answer.MATCH) {
            matches.put(new JSONObject().put("Similarity", similarity).put("Face", new JSONObject()
                    .put("FaceId", UUID.randomUUID().toString()).put("ImageId", UUID.randomUUID().toString())
                    .put("Confidence", confidence)));
        }
        send(ex, 200, JSON, new JSONObject().put("SearchedFaceConfidence", confidence).put("FaceMatches", matches)
                .put("FaceModelVersion", "6.0").toString());
    }
}
