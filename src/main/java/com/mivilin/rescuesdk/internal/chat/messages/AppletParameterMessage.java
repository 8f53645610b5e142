/*
 * Encodes a string map as a SESSPARAMS block whose header gives the body length.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import java.util.Locale;
import java.util.Map;

public class AppletParameterMessage implements ProtocolMessage {
    private Map<String, String> parameters;

    public AppletParameterMessage(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String asProtocolMessage() {
        String data = encodeMap();
        // The length counts the body's bytes in the platform default charset, not its characters.
        return String.format(Locale.US, "SESSPARAMS:%d\n%s", data.getBytes().length, data);
    }

    private String encodeMap() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> stringStringEntry : parameters.entrySet()) {
            // Each entry becomes "key@value\n", so {a=1} encodes as "SESSPARAMS:4\na@1\n". Entry
            // order follows the map's iteration order.
            sb.append(stringStringEntry.getKey() + "@");
            sb.append(stringStringEntry.getValue() + "\n");
        }
        return sb.toString();
    }
}
