/*
 * Keeps sequence numbering and acknowledgement bookkeeping for one Comm2 connection. Sent messages
 * other than acknowledgements queue their sequence id. A received acknowledgement must match the
 * oldest queued id or the Interruptor fires, and other received messages are answered with an
 * acknowledgement.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

import rescueProtocol.Acknowledgement;
import rescueProtocol.Message;
import rescueProtocol.Payload;

public class AckerImpl implements Acker {

    /**
     * Counts every sent message, acknowledgements included; Comm2Impl reads it before calling
     * onMessageSent, so ids run 0, 1, 2 in send order.
     */
    private long sequence;
    private Queue<Long> pendingAcks = new LinkedList<>();
    private final Interruptor interruptor;
    private final Comm2 comm;

    @Inject
    public AckerImpl(Interruptor interruptor,
                     @Assisted Comm2 comm) {
        this.interruptor = interruptor;
        this.comm = comm;
    }

    @Override
    public void reset() {
        pendingAcks.clear();
        sequence = 0;
    }

    @Override
    public void onMessageSent(Message message) {

        sequence++;

        // payload type 25 is an acknowledgement, which is not acked itself
        if (25 != message.payloadType()) {
            pendingAcks.add(message.sequenceId());
        }
    }

    @Override
    public long currentSequenceId() {
        return sequence;
    }

    @Override
    public int countOfOutStandingMessages() {
        return pendingAcks.size();
    }

    @Override
    public void onMessageReceived(Message message) {
        if (message.payloadType() == 25)
            onAckMessageReceived(message);
        else
            onGeneralMessage(message);
    }

    private void onAckMessageReceived(Message message) {

        // Holder that the anonymous visitor can write to; it stays 0 if visitAcknowledgement is
        // never called.
        final AtomicLong ackedId = new AtomicLong();
        message.acceptPayloadVisitor(new Payload.Visitor() {
            @Override
            public void visitAcknowledgement(Acknowledgement ack) {
                ackedId.set(ack.sequenceId());
            }
        });

        final Long oldestUnackedId = pendingAcks.peek();
        // Acks must arrive in send order. Example: sending ids 0 (data), 1 (ack) and 2 (data)
        // leaves [0, 2] queued; an ack for 2 arriving first mismatches and interrupts, as does any
        // ack while the queue is empty.
        if (oldestUnackedId != null && ackedId.get() == oldestUnackedId)
            pendingAcks.remove();
        else
            interruptor.interrupt();
    }

    private void onGeneralMessage(Message message) {
        if (message.payloadType() != 25) {
            final long sequenceId = message.sequenceId();
            // Goes back through Comm2.sendMessage, which calls onMessageSent here.
            comm.sendMessage(Payload.asPayload(new Acknowledgement.Builder().sequenceId(sequenceId)));
        }
    }
}
