/*
 * Keeps one RescueClient for one connection type and swaps it when a new Connection arrives.
 * request stores the connection and asks the current client to disconnect. Only after that client
 * reports disconnected does the subclass's createRescueClient build and start a replacement. A
 * DisconnectedRescueClient acts as the initial placeholder. Shutting the handler down disconnects
 * the current client and reports the handler disconnected only once that client has; both the swap
 * and its follow-up do nothing after the handler's own disconnect has begun.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.DisconnectedRescueClient;
import com.mivilin.rescuesdk.internal.comm.RescueClient;

public abstract class SocketHandler extends AbstractDisconnectable {
    private final String type;
    private RescueClient client;
    private Connection connection;

    protected SocketHandler(String type) {
        this.type = type;
        client = new DisconnectedRescueClient();
    }

    /**
     * Stores the given connection and, once the current {@link RescueClient} has disconnected,
     * creates and starts a new client using it.
     */
    public final synchronized void request(Connection connection) {
        if (!isDisconnectingStarted()) {
            this.connection = connection;
            connection.setName(type);
            final RescueClient oldClient = client;
            // The listener removes itself before acting, so it runs once per registration. The new
            // client is built from the connection field as it is when the callback fires, not from
            // this call's argument.
            oldClient.addDisconnectedListener(new Disconnectable.Listener() {
                @Override
                public void onDisconnected() {
                    oldClient.removeDisconnectedListener(this);
                    createAndStartRescueClient();
                }
            });
            oldClient.disconnect();
        }
    }

    private synchronized void createAndStartRescueClient() {
        // The handler may have started disconnecting while the old client was still shutting down,
        // so this is checked again here; in that case no new client is started.
        if (!isDisconnectingStarted()) {
            client = createRescueClient(connection);
            client.start();
        }
    }

    /**
     * Creates a suitable {@link RescueClient}.
     *
     * @param connection the new connection to be used by the client.
     * @return the new RescueClient.
     */
    protected abstract RescueClient createRescueClient(Connection connection);

    /**
     * Exact, case-sensitive comparison, so a null or differently cased type returns false.
     */
    public final boolean canHandleRequest(String type) {
        return this.type.equals(type);
    }

    @Override
    protected final void requestDisconnect() {
        // dispatchDisconnected runs only after the current client finishes disconnecting, so
        // listeners on the handler never hear of it before the client is down.
        client.addDisconnectedListener(new Disconnectable.Listener() {
            @Override
            public void onDisconnected() {
                client.removeDisconnectedListener(this);
                dispatchDisconnected();
            }
        });

        client.disconnect();
    }

    /**
     * The field is copied to a local so the null check and close act on the same reference. The
     * connection is closed directly, without asking the client to disconnect.
     */
    public final void forceCloseConnectionIfExists() {
        Connection connection = this.connection;
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public String toString() {
        return "SocketHandler{" +
                "type='" + type + '\'' +
                '}';
    }
}
