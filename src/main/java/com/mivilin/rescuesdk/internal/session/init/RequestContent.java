/*
 * Wraps a Gson JsonObject that callers fill in by key. name returns a Node bound to one key: value
 * sets a string there and appendArrayValue adds to a string array there. Both write straight into
 * the shared object, and serialize renders the whole object as JSON text.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RequestContent {

    private JsonObject entries;

    public RequestContent(JsonObject entries) {
        this.entries = entries;
    }

    public String serialize() {
        return entries.toString();
    }

    public Node name(String name) {
        return new NodeImpl(this, name);
    }

    public interface Node {
        void value(String value);
        void appendArrayValue(String value);
    }
    private static class NodeImpl implements Node {
        private RequestContent requestContent;
        private String name;

        public NodeImpl(RequestContent requestContent, String name) {
            this.requestContent = requestContent;
            this.name = name;
        }

        @Override
        public void value(String value) {
            // JsonObject.add replaces any existing member with the same name, so the last value
            // wins.
            requestContent.entries.add(name, new JsonPrimitive(value));
        }

        @Override
        public void appendArrayValue(String value) {
            JsonElement array = requestContent.entries.get(name);
            // A missing key starts a new array, and an existing non-array member makes
            // getAsJsonArray throw IllegalStateException. For example, appending "a" then "b"
            // under x gives {"x":["a","b"]}.
            JsonArray arrayObject = array == null ? new JsonArray() : array.getAsJsonArray();
            arrayObject.add(value);
            // Re-adding the same array instance leaves exactly one member under the name.
            requestContent.entries.add(name, arrayObject);
        }
    }
}
