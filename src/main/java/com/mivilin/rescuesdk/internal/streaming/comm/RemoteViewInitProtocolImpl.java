package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.Connection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.util.Locale;

/**
 * An implementation of {@code RemoteViewInitProtocol}.
 *
 * This class has access to communication primitives, thus it's tightly connected to the protocol.
 */
public class RemoteViewInitProtocolImpl implements RemoteViewInitProtocol {

    /**
     * Each message ends with an empty line. For example, connection type "X" is sent as
     * "CONNTYPE\nX\n\n".
     */
    private static final String MSG_OK = "OK\n\n\n";
    private static final String MSG_CONNECTION_TYPE_TEMPLATE = "CONNTYPE\n%s\n\n";

    private final Connection connection;
    private final OptionHandler optionHandler;
    private final String deniedMessage;
    private final String connectionType;

    /**
     * Constructor.
     *
     * @param connection     Connection
     * @param optionHandler  handles optional init parameters
     * @param deniedMessage  the denied message to send to the client
     * @param connectionType connection type
     */
    public RemoteViewInitProtocolImpl(Connection connection,
                                      OptionHandler optionHandler,
                                      String deniedMessage,
                                      String connectionType) {
        this.connection = connection;
        this.optionHandler = optionHandler;
        this.deniedMessage = deniedMessage;
        this.connectionType = connectionType;
    }

    @Override
    public void sendDeniedMessage() throws IOException {
        sendMessage(deniedMessage);
    }

    @Override
    public Options negotiateOptions() throws IOException {
        // Options are read, and unsupported ones answered, before anything else is written. A
        // false result aborts with a ProtocolException, and OK is never sent.
        if (!optionHandler.readAndSendUnsupportedOptions(connection)) {
            throw new ProtocolException("Negotiation failed");
        }

        Options options = optionHandler.getOptions();
        // CONNTYPE is sent only when the options ask for it, and always before OK.
        if (options.isSendConnType()) {
            sendMessage(getConnectionTypeMessage());
        }
        sendMessage(MSG_OK);

        return options;
    }

    private void sendMessage(String message) throws IOException {
        OutputStreamWriter writer = connection.getOutputStreamWriter();
        writer.write(message);
        // Flushes after every message so that each one leaves the writer before the next step.
        writer.flush();
    }

    private String getConnectionTypeMessage() {
        // Locale.US keeps the formatted text independent of the device locale.
        return String.format(Locale.US, MSG_CONNECTION_TYPE_TEMPLATE, connectionType);
    }

}
