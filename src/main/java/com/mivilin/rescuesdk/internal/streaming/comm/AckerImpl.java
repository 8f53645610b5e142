package com.mivilin.rescuesdk.internal.streaming.comm;

import android.os.ConditionVariable;

import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.AckPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ControlEventPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

/**
 * A helper class for keeping the usage of remote control protocol simple.
 * This class is responsible to keep track of open acks.
 */
public class AckerImpl implements Acker, RcPacketHandler {

    /**
     * The number of acks that can be sent before waitForAck starts blocking.
     */
    private static final int MAX_OPEN_ACK_COUNT = 3;

    private static final AckPacket ackPacket = new AckPacket();

    private RcPacketSender ackPacketSender;
    private int ackCounter;
    private ConditionVariable haveFreeAck = new ConditionVariable(true);

    private final Logger logger = InternalLoggerFactory.getLogger(this.getClass());
    private boolean interrupted = false;

    public AckerImpl(RcPacketSender packetSender) {
        this.ackPacketSender = packetSender;
        // Starts with every ack free, so the condition begins open.
        this.ackCounter = MAX_OPEN_ACK_COUNT;
    }

    /**
     * Sends an acknowledge packet back to the agent, decreasing the number of available open acks.
     * In case this runs out, {@link #waitForAck} blocks until an ack returns.
     * Does nothing if interrupted.
     */
    public synchronized void sendAck() {
        // After interrupt(), acks are dropped and the counter no longer changes.
        if (interrupted) {
            return;
        }

        ackPacketSender.sendPacket(ackPacket);

        ackCounter--;
        // Closing only at exactly zero. A returned ack reopens the condition in onAckReturned.
        if (ackCounter == 0) {
            haveFreeAck.close();
        }
    }

    /**
     * Stops expecting acks, silently.
     */
    public synchronized void interrupt() {
        interrupted = true;
        // Opening releases any thread blocked in waitForAck, which then throws
        // InterruptedException.
        haveFreeAck.open();
    }

    /**
     * Blocks until a free ack is available in order to prevent
     * RemoteInput from executing too many events
     *
     * @throws InterruptedException If interrupted
     */
    public void waitForAck() throws InterruptedException {
        haveFreeAck.block();

        if (interrupted) {
            throw new InterruptedException();
        }
    }

    /**
     * Handles RC packets. You should call {@link #sendAck} when handling of a packet is finished.
     */
    @Override
    public boolean handleRcPacket(Packet packet) {
        if (packet instanceof ControlEventPacket) {
            return handleControlEvent((ControlEventPacket) packet);
        } else if(packet instanceof AckPacket) {
            onAckReturned();
            return true;
        }

        return false;
    }

    private boolean handleControlEvent(ControlEventPacket packet) {
        // Event 20 interrupts the acker. Every other control event is left for other handlers.
        if (packet.getEvent() == 20) {
            logger.info("RCPackets: SPECIAL: Disconnect!");
            interrupt();
            return true;
        } else {
            return false;
        }
    }

    private synchronized void onAckReturned() {
        // The count can rise above the initial maximum, because returned acks are not capped.
        ++ackCounter;
        haveFreeAck.open();
    }
}
