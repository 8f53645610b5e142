package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import com.mivilin.rescuesdk.internal.streaming.Scaler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.MousePacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;

/**
 * Wraps another handler and maps mouse coordinates through scaler.scaleUp before forwarding. All
 * other packets reach the target unchanged.
 */
public class MousePacketScaler implements RcPacketHandler {
    private final Scaler scaler;
    private final RcPacketHandler target;

    public MousePacketScaler(Scaler scaler, RcPacketHandler target) {
        this.scaler = scaler;
        this.target = target;
    }

    @Override
    public boolean handleRcPacket(Packet packet) {
        if (shouldIntercept(packet))
            return intercept(packet);
        else
            return target.handleRcPacket(packet);
    }

    private boolean intercept(Packet packet) {
        if (packet instanceof MousePacket) {
            return intercept((MousePacket) packet);
        }
        return false;
    }

    private boolean intercept(MousePacket packet) {
        int x = scaler.scaleUp(packet.getX());
        int y = scaler.scaleUp(packet.getY());
        // A new packet is built rather than the incoming one being edited. Action, pointer mask
        // and click count are carried over as they are.
        MousePacket scaledPacket = new MousePacket(x, y, packet.getAction(), packet.getPtrMask(), packet.getClickCount());
        return target.handleRcPacket(scaledPacket);
    }

    private boolean shouldIntercept(Packet packet) {
        return packet instanceof MousePacket;
    }
}
