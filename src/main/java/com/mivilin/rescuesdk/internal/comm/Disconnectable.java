package com.mivilin.rescuesdk.internal.comm;

public interface Disconnectable {
    /**
     * The listener is told once the disconnect has completed.
     */
    void addDisconnectedListener(Listener listener);

    boolean removeDisconnectedListener(Listener disconnectedListener);

    /**
     * Triggers open subsystem disconnecting.
     * A system that is able to disconnect on the disconnect command should disconnect when this
     * method is called. If the command can be sent to other subsystems (since this system depends
     * on those), the subsystem should request disconnecting of that too. It is done at the
     * DisconnectableList.
     */
    void disconnect();

    /**
     * True once disconnect was called, even if it has not completed yet.
     */
    boolean isDisconnectingStarted();

    /**
     * Called when the disconnect has completed.
     */
    interface Listener {
        void onDisconnected();
    }
}
