/*
 * Callback receiving start, progress, completion and error status for chat file transfers.
 */
package com.mivilin.rescuesdk.internal.chat;

public interface ChatFileTransferListener {

	void ChatFileStatus(int fileID, boolean transfer, String fileName, long status, long size, byte[] sum);
}
