/*
 * Wraps a VPacket with one of two priorities so that a queue ordering by compareTo hands out fast
 * packets before slow ones. Instances come only from the two factories, which pass the wrapped
 * packet's channel id, data, offset and byte count to the VPacket base.
 */
package com.mivilin.rescuesdk.internal.comm;

/**
 * Packet with higher priority number is sent first.
 */
public final class PrioritizedPacket extends VPacket implements Comparable<PrioritizedPacket> {

    public static final int PRIORITY_SLOW = 0;
    public static final int PRIORITY_FAST = 1;

    /**
     * Creates fast packets (high priority).
     */
    public static PrioritizedPacket createFastPacket(final VPacket packet) {
        return new PrioritizedPacket(packet, PRIORITY_FAST);
    }

    /**
     * Creates slow packets (low priority).
     */
    public static PrioritizedPacket createSlowPacket(final VPacket packet) {
        return new PrioritizedPacket(packet, PRIORITY_SLOW);
    }

    private final int priority;

    private PrioritizedPacket(final VPacket packet, final int priority) {
        super(packet.getChannelId(), packet.getData(), packet.getOffset(), packet.getBytes());
        this.priority = priority;
    }

    @Override
    public int compareTo(final PrioritizedPacket other) {
        // Returns a negative number when this packet has the higher priority, so it sorts first.
        // Fast against slow gives 0 - 1 = -1. With only 0 and 1 in use, the subtraction cannot
        // overflow.
        return other.priority - priority; // Higher integer larger priority
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "PrioritizedPacket{" +
                "priority=" + priority +
                "} " + super.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a plain VPacket with the same contents never equals a
        // PrioritizedPacket. Equal contents with different priorities are also unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PrioritizedPacket that = (PrioritizedPacket) o;

        return priority == that.priority;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + priority;
        return result;
    }
}
