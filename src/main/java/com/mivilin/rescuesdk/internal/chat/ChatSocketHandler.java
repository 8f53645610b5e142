/*
 * Creates, for each accepted connection of type TYPE, a virtual channel over the shared chat
 * sub-channels wrapped in a ChatSocketClient; also has a deprecated helper that sends one
 * formatted log line on sub-channel id 2.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.RescueClient;
import com.mivilin.rescuesdk.internal.comm.VChannel;
import com.mivilin.rescuesdk.internal.comm.VChannelImpl;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.util.Util;

import java.util.List;
import java.util.concurrent.Executor;

public class ChatSocketHandler extends SocketHandler {
    public static final int ERROR_RESCUE_ACTION_DENIED = 19000;

    private static final String TYPE = "CHAT";

    private Executor executor;
    /**
     * The same list goes into every channel created here, so all connections share these items.
     */
    private final List<VChannelItem> subChannels;
    private final EventDispatcher bus;
    private final VChannel.Factory vChannelImplFactory;

    public ChatSocketHandler(Executor executor, List<VChannelItem> subChannels,
                             EventDispatcher bus, VChannel.Factory vChannelImplFactory) {
        super(TYPE);
        this.executor = executor;
        this.subChannels = subChannels;
        this.bus = bus;
        this.vChannelImplFactory = vChannelImplFactory;
    }

    @Deprecated
    public void ChatSendFxLog(int typ, String filename, String error, long datalen, byte[] data,
                              String reserved) {
        // datalen is written as given and is not checked against data.length; a null conversion
        // result is defaulted below like the other text fields.
        String dataStr = Util.Hex2Str(data);
        dataStr = dataStr == null ? "" : dataStr;
        filename = filename == null ? "" : filename;
        error = error == null ? "" : error;
        reserved = reserved == null ? "" : reserved;

        // Every sub-channel with id 2 gets the line; if none has that id, nothing is sent and no
        // error is raised.
        for (VChannelItem channel : subChannels) {
            if (channel.id() == 2) {
                channel.send("FXLOG:%d:%s:%s:%d:%s:%s\n", typ, filename, error, datalen, dataStr,
                        reserved);
            }
        }
    }

    @Override
    protected RescueClient createRescueClient(Connection connection) {
        // A new channel and client per connection; TYPE names both the handler and the channel.
        VChannelImpl channel = vChannelImplFactory.create(connection, TYPE, subChannels);
        return new ChatSocketClient(executor, bus, connection, channel);
    }
}
