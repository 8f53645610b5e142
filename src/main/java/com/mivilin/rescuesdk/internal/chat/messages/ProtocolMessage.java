/*
 * Common type for chat protocol messages, each of which renders itself as its wire string.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public interface ProtocolMessage {

    String asProtocolMessage();
}
