/*
 * Builds a complete FlatBuffers Message for a payload, with fixed from and to participants, the
 * current time in milliseconds and the given sequence id.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

import rescueProtocol.Message;
import rescueProtocol.Participant;
import rescueProtocol.Payload;

public class MessageFactoryImpl implements MessageFactory {

    @Override
    public Message create(long sequenceId, Payload payload) {
        // Starts at one byte; the builder grows its buffer as needed.
        FlatBufferBuilder fbb = new FlatBufferBuilder(1);
        Participant.Builder from = new Participant.Builder().name("from").id("2").type((byte) 1);
        Participant.createParticipant(fbb, fbb.createString("from"), fbb.createString("2"), (byte) 1);
        Participant.Builder to = new Participant.Builder().name("to").id("3").type((byte) 2);
        Message.finishMessageBuffer(fbb,
                new Message.Builder()
                        .from(from)
                        .to(to)
                        .timestamp(System.currentTimeMillis())
                        .payload(payload)
                        .sequenceId(sequenceId)
                        .build(fbb));
        // Reads the Message from a copy of the finished bytes, so it no longer depends on the
        // builder.
        return Message.getRootAsMessage(ByteBuffer.wrap(fbb.sizedByteArray()));
    }
}
