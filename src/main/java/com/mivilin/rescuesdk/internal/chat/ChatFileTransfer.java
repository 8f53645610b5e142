/*
 * Operations to start, cancel, reset and close outgoing chat file transfers, plus a status
 * listener.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.util.FileConnection;

public interface ChatFileTransfer {
    void setChatFileTransferListener(ChatFileTransferListener listener);

    void cancelTransfers();

    void cancelFile(int fileId);

    int sendFile(FileConnection file);

    void reset();

    void close();
}
