/*
 * Builds the reply to a ChatActionRequestMessage: it reuses the request's id and type and adds an
 * error count and a serialized body. The header "RES:id:type:errors:length" gives the body length
 * in UTF-8 bytes, so "é" counts as 2, unlike the char count used in request headers.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ChatActionResponseMessage implements ProtocolMessage {

    private int id;
    private int errorCount;
    private String type;
    private String body;

    public ChatActionResponseMessage(ChatActionRequestMessage request, int errorCount, String body) {
        id = request.getId();
        type = request.getType();
        this.errorCount = errorCount;
        this.body = body;
    }

    @Override
    public String asProtocolMessage() {
        String response = null;
        try {
            response = String.format(Locale.US, "RES:%d:%s:%d:%d\n%s",
                    id, type, errorCount, body.getBytes("UTF-8").length, body);
        } catch (UnsupportedEncodingException e) {
            //encoding is valid
        }
        return response;
    }
}
