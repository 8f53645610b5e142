/*
 * Client for one chat connection: start runs a plain-text handshake on the executor, then starts
 * the virtual channel. The closed flag, guarded by the object lock, keeps a disconnect requested
 * during the handshake from being followed by a channel start. Disconnects are reported through
 * listeners that remove themselves on their first call.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.chat.event.ChatDisconnectedEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.event.ChatChannelDisconnectedEvent;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.RescueClient;
import com.mivilin.rescuesdk.internal.comm.VChannelImpl;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.Executor;

public class ChatSocketClient extends AbstractDisconnectable implements RescueClient {
    private final Executor executor;
    private final EventDispatcher bus;
    private final VChannelImpl channel;
    private final Connection connection;
    private boolean closed;

    public ChatSocketClient(Executor executor, EventDispatcher bus,
                            Connection connection, VChannelImpl channel) {
        this.executor = executor;
        this.bus = bus;
        this.channel = channel;
        this.connection = connection;
    }

    @Override
    public void start() {
        // Order matters: consume the peer's option lines, reply, and only then start the channel.
        // An IOException at any step leaves the channel unstarted, closes the connection and
        // dispatches the disconnect events.
        executor.execute(() -> {
            try {
                negotiateOptions();
                sendPlainOkMessage();
                startVChannel();
            } catch (IOException e) {
                // Only IOException leads here; any other exception ends the task without closing
                // the connection or dispatching events.
                handshakeFailed();
            }
        });
    }

    private void handshakeFailed() {
        connection.close();
        bus.dispatch(new ChatDisconnectedEvent());
        bus.dispatch(new ChatChannelDisconnectedEvent());
    }

    @Override
    protected synchronized void requestDisconnect() {
        // Reports through dispatchDisconnected once the channel has disconnected; if
        // startVChannel's listener is also registered, both run.
        channel.addDisconnectedListener(new Disconnectable.Listener() {
            @Override
            public void onDisconnected() {
                channel.removeDisconnectedListener(this);
                dispatchDisconnected();
            }
        });
        channel.disconnect();
        // Set under the same lock as startVChannel, so a handshake still running will skip
        // starting the channel.
        closed = true;
    }

    private synchronized void startVChannel() throws IOException {
        if (!closed) {
            channel.addDisconnectedListener(new Disconnectable.Listener() {
                @Override
                public void onDisconnected() {
                    channel.removeDisconnectedListener(this);
                    bus.dispatch(new ChatDisconnectedEvent());
                    bus.dispatch(new ChatChannelDisconnectedEvent());
                }
            });
            channel.start();
        }
    }

    /**
     * Replies OK plus three newlines, flushed before the channel starts.
     */
    private void sendPlainOkMessage() throws IOException {
        OutputStreamWriter os = connection.getOutputStreamWriter();
        os.write("OK\n\n\n");
        os.flush();
    }

    /**
     * Consumes lines through the first empty one; end of stream also ends the loop, and the
     * handshake then goes on to the reply. Line contents are not examined.
     */
    private void negotiateOptions() throws IOException {
        String line;
        do {
            line = connection.getInputStream().readLine();
        } while (line != null && !line.isEmpty());
    }
}
