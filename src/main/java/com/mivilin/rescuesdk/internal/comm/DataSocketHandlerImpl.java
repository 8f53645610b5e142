/*
 * Opens outbound data sockets on request, registers them with the gateway, checks the session ID
 * sent back, and hands the connection to the first socket handler that accepts the request line.
 * The handlers are also members of an internal DisconnectableList, so disconnecting this object
 * disconnects all of them and completes only when they all have. A lost tech console connection
 * makes every handler force-close its connection on the executor. IO failures are logged, not
 * thrown.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.TechConsoleConnectionLostEvent;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactory;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSocketHandlerImpl extends AbstractDisconnectable implements DataSocketHandler {
    private final ConnectionFactory connectionFactory;
    private List<SocketHandler> socketHandlers = new ArrayList<>();
    private VSocketFactory socketFactory;
    private String sessionId;
    private Logger logger = LoggerFactory.getLogger(getClass());
    private final Executor executorService;
    /**
     * Groups all socket handlers so they disconnect together; filled once in the constructor.
     */
    private final DisconnectableList disconnectableList;

    public DataSocketHandlerImpl(ExecutorService executor,
                                 VSocketFactory socketFactory,
                                 List<SocketHandler> socketHandlers,
                                 ConnectionFactory connectionFactory,
                                 String sessionId) {

        this.socketFactory = socketFactory;
        this.socketHandlers = socketHandlers;
        this.connectionFactory = connectionFactory;
        this.sessionId = sessionId;
        executorService = executor;
        disconnectableList = new DisconnectableList();
        // Only handlers passed here are tracked for disconnect.
        for (SocketHandler socketHandler : this.socketHandlers) {
            disconnectableList.addDisconnectable(socketHandler);
        }
    }

    @Override
    public void processDataSocketRequest(DataSockInfo dataSockInfo) {
        String gateway = dataSockInfo.gatewayAddress;
        VSocket socket = null;
        try {
            // Always connects to port 443 of the gateway named in the request.
            socket = socketFactory.createSocket(gateway, 443);
            Connection connection = connectionFactory.create(socket);

            // Registration is written straight to the socket's output stream, not through the
            // Connection's writer.
            OutputStreamWriter outputStream = new OutputStreamWriter(socket.getOutputStream());
            String registrationMessage;
            // RAWSSL mode sends three lines: a header with the session ID, the data auth and the
            // connection ID; otherwise DATA mode sends the header and data auth only. Example with
            // session S and auth A: "RAHOST DATA S\nA\n".
            if (dataSockInfo.rawssl) {
                registrationMessage =
                        String.format(Locale.US,
                                "RAHOST RAWSSL %s\n%s\n%s\n",
                                sessionId,
                                dataSockInfo.dataAuth,
                                dataSockInfo.connectionId);
            } else {
                registrationMessage =
                        String.format(Locale.US,
                                "RAHOST DATA %s\n%s\n",
                                sessionId,
                                dataSockInfo.dataAuth);
            }
            outputStream.write(registrationMessage);
            outputStream.flush();

            // Blocks this thread while reading the gateway's reply lines.
            handleSocket(connection);
        } catch (IOException e) {
            // Any IO failure, during setup or while reading the reply, ends here; the socket is
            // closed if it was created, and a failure to close is only logged.
            logger.error("Failed to process socket request. Exception: {}", e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception closeException) {
                    logger.error("Failed to close socket. Exception: {}", closeException);
                }
            }
        }
    }

    /**
     * Reads the request line first, then the session ID line; only when the session ID matches and
     * the request line exists is it offered to handlers in list order, and the first whose
     * canHandleRequest accepts it takes the connection.
     */
    private void handleSocket(Connection connection) throws IOException {
        RescueInputStream inputStream = connection.getInputStream();
        // Null at end of stream; auth still runs and then nothing is dispatched.
        String line = inputStream.readLine();
        boolean authSuccess = authClient(connection);
        if (authSuccess) {
            if (line != null) {
                for (SocketHandler socketHandler : socketHandlers) {
                    if (socketHandler.canHandleRequest(line)) {
                        logger.info("Handling {} socket request.", line);
                        socketHandler.request(connection);
                        return;
                    }
                }
                logger.info("Unhandled {} socket request.", line);
            }
        }
    }

    /**
     * Reads one line and compares it exactly with this session's ID. On mismatch or end of stream
     * it writes a FAIL reply and returns false; an IOException is logged and also yields false, so
     * callers cannot tell the two apart.
     */
    private boolean authClient(Connection socketConnection) {
        try {
            RescueInputStream inputStream = socketConnection.getInputStream();
            OutputStreamWriter outputStream = socketConnection.getOutputStreamWriter();
            String sessionIdResponse = inputStream.readLine();
            if (sessionIdResponse == null || !sessionIdResponse.equals(sessionId)) {
                outputStream.write("FAIL\n" + "Unauthorized request: bad session ID\n\n");
                outputStream.flush();
            } else {
                return true;
            }
        } catch (IOException e) {
            logger.error("Failed to verify socket request.");
        }
        return false;
    }

    @Subscribe
    public void onEvent(TechConsoleConnectionLostEvent event) {
        // Force-closing runs on the executor rather than the event thread, so the subscriber
        // returns at once.
        executorService.execute(
                () -> {
                    for (SocketHandler socketHandler : socketHandlers) {
                        socketHandler.forceCloseConnectionIfExists();
                    }
                }
        );
    }

    @Override
    protected void requestDisconnect() {
        // Completes this object only when the handler list reports done; the listener removes
        // itself before dispatching, and it is registered before disconnect so a completion inside
        // disconnect reaches it.
        disconnectableList.addDisconnectedListener(
                new Listener() {
                    @Override
                    public void onDisconnected() {
                        disconnectableList.removeDisconnectedListener(this);
                        dispatchDisconnected();
                    }
                }
        );
        disconnectableList.disconnect();
    }
}
