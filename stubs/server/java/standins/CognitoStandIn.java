/*
 * Stand-in for Amazon Cognito Identity on this machine (a sign-in service, not rebuilt): answers the JSON calls of
 * the AWS Android SDK's credentials provider, GetId (a new identity id in the pool) and GetCredentialsForIdentity
 * (throwaway credentials for an identity it handed out, valid for an hour). Signatures are not checked.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CognitoStandIn extends HttpStandIn {

    private static final String JSON = "application/x-amz-json-1.1";

    private final Set<String> identities = ConcurrentHashMap.newKeySet();

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        JSONObject in = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        if (target.endsWith(".GetId")) {
            String pool = in.optString("IdentityPoolId");
            String id = (pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "us-east-1") + ":" + UUID.randomUUID();
            identities.add(id);
            out.put("IdentityId", id);
        } else if (target.endsWith(".GetCredentialsForIdentity") && identities.contains(in.optString("IdentityId"))) {
            out.put("IdentityId", in.optString("IdentityId"));
            out.put("Credentials", new JSONObject()
                    .put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase())
                    .put("SecretKey", UUID.randomUUID().toString())
                    .put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600));
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            send(ex, 400, JSON, new JSONObject().put("__type", "ResourceNotFoundException")
                    .put("message", "Identity '" + in.optString("IdentityId") + "' not found.").toString());
            return;
        } else {
            send(ex, 400, JSON, new JSONObject().put("__type", "UnknownOperationException").toString());
            return;
        }
        send(ex, 200, JSON, out.toString());
    }
}
