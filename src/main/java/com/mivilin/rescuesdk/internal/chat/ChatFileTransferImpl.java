/*
 * Sends one file at a time as channel item 4. sendFile opens the file and sends a header, and the
 * peer's 4-byte little-endian commands arriving in onReceive drive the rest. Command 0 starts a
 * "SendFile" thread, which streams length-prefixed blocks, reports progress and finally reports an
 * MD5 digest. Commands -1 and -2 (followed by an error code) stop the transfer. The fields
 * chatSend and chatSendThread are shared by callers, the receive path and that thread; they are
 * cleared when the transfer ends, which lets the next sendFile start.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.comm.VChannelItemImpl;
import com.mivilin.rescuesdk.internal.util.EndianUtils;
import com.mivilin.rescuesdk.internal.util.FileConnection;
import com.mivilin.rescuesdk.internal.util.MD5Digest;
import com.mivilin.rescuesdk.internal.util.Util;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;

public class ChatFileTransferImpl extends VChannelItemImpl implements ChatFileTransfer {

    private final static Integer CHANNEL_ITEM_ID = 4;

    // Status values
    private final static int FB_OK = 0;
    private final static int FB_EOF = 0;
    /**
     * Incoming commands are read as little-endian ints; FB_ERROR arrives followed by a 4-byte
     * error code, making an 8-byte command.
     */
    private final static int FB_CANCEL = -1;
    private final static int FB_ERROR = -2;

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    /**
     * Null until the peer's go-ahead starts the sender, and set back to null when the sender
     * finishes.
     */
    private Thread chatSendThread;
    /**
     * Bytes of the incoming command being built up across onReceive calls: 4 bytes normally, 8 for
     * FB_ERROR, and null between commands.
     */
    private byte chatSendCmd[];
    /**
     * The single pending transfer; while non-null, sendFile refuses to start another.
     */
    private RescueFileInfo chatSend;
    /**
     * Next id to hand out; it steps by 2 for each transfer.
     */
    private int fileId;
    private ChatFileTransferListener chatFileTransferListener;

    public ChatFileTransferImpl() {
        super(true, CHANNEL_ITEM_ID);
    }

    @Override
    public void reset() {
    	// Seeds the id sequence, so the transfers after a reset get 101, 103, 105 and so on.
    	this.fileId = 101;
	}
    
    @Override
    public void cancelFile(int fileId)
    {
        // Acts only when the id matches the pending transfer; any other id is ignored.
        if (chatSend != null && chatSend.fileId == fileId)
        {
            chatSend.cancelFlag = true;
            
            // No sender thread means the peer has not yet sent its go-ahead, so the cancel is sent
            // from here.
            if (chatSendThread == null)
                send(new int[]{FB_CANCEL});
            
            // chatFileSender sends FB_CANCEL later
        }
    }

    /**
     * State of the pending transfer. pos is the count of bytes sent. size is the declared length
     * that blocks are clamped to. md5 hashes the payload as it is sent. cancelFlag is polled by
     * the sender thread. errorCode comes from the peer's FB_ERROR.
     */
    private class RescueFileInfo
    {
        public int fileId;
        public String fileName;
        public long pos;
        public long size;
        public long modifiedDate;
        public DataInputStream file;
        public boolean cancelFlag;
        public int errorCode;
        MD5Digest md5;
        
        public RescueFileInfo(int fileId)
        {
            this.fileId = fileId;
            md5 = new MD5Digest();
        }
    }

    @Override
    public void onReceive(byte[] in) {
        // Read offset into in; the loop ends once every byte of this call has been consumed.
        int irb = 0;
        boolean cancelReceived = false;

        try {
            while (true) {
                if ((in.length - irb) <= 0) {
                    break;
                }

                boolean process = false;

                // A new command copies up to 4 bytes. If fewer remain, the partial bytes are kept
                // and completed on the next call.
                if (chatSendCmd == null) {
                    int n = Math.min(4, in.length - irb);
                    chatSendCmd = new byte[n];
                    System.arraycopy(in, irb, chatSendCmd, 0, n);
                    irb = irb + n;
                } else if (chatSendCmd.length < 4) {
                    byte[] tmp = chatSendCmd;
                    int n = Math.min(4 - tmp.length, in.length - irb);
                    chatSendCmd = new byte[tmp.length + n];
                    System.arraycopy(tmp, 0, chatSendCmd, 0, tmp.length);
                    System.arraycopy(in, irb, chatSendCmd, tmp.length, n);
                    irb = irb + n;
                }

                // Acts only on a full 4-byte command; otherwise the partial bytes stay in
                // chatSendCmd until the next call.
                if (chatSendCmd != null && chatSendCmd.length >= 4) {
                    logger.debug("FileSend command: {} {}", new String(chatSendCmd, 0, 4),
                            EndianUtils.getIntLE(chatSendCmd, 0));

                    boolean close = false;

                    final int ch = EndianUtils.getIntLE(chatSendCmd, 0);
                    switch (ch) {
                        case FB_OK:
                            // Starts a sender only when a transfer is pending and no live thread
                            // exists, so a repeated 0 command cannot start a second sender.
                            synchronized (this) {
                                if (chatSend != null && (chatSendThread == null || !chatSendThread.isAlive())) {
                                    chatSendThread = new Thread("SendFile") {
                                        public void run() {
                                            chatFileSender();
                                        }
                                    };
                                    chatSendThread.start();
                                }
                            }
                            process = true;
                            break;
                        case FB_CANCEL:
                            // cancelReceived makes the close path report status FB_ERROR with size
                            // 0, with no error code.
                            close = true;
                            cancelReceived = true;
                            process = true;
                            break;
                        case FB_ERROR:
                            // the error command is followed by a 4 byte error code
                            if (chatSendCmd == null || chatSendCmd.length < 8) {
                                // Takes only the bytes still missing up to 8; example: 4 held and
                                // 2 available gives 6 held. process stays false, so the next call
                                // resumes this FB_ERROR case.
                                int len = 8 - chatSendCmd.length <= (in.length - irb)
                                        ? (8 - chatSendCmd.length) : (in.length - irb);

                                if (chatSendCmd == null) {
                                    chatSendCmd = new byte[len];
                                    System.arraycopy(in, irb, chatSendCmd, 0, len);
                                } else {
                                    byte[] tmp = chatSendCmd;
                                    chatSendCmd = new byte[tmp.length + len];
                                    System.arraycopy(tmp, 0, chatSendCmd, 0, tmp.length);
                                    System.arraycopy(in, irb, chatSendCmd, tmp.length, len);
                                }

                                irb = irb + len;

                                // The error code is the second int, at offset 4; the transfer is
                                // closed only if one is pending.
                                if (chatSendCmd.length == 8) {
                                    process = true;
                                    logger.error("FileSend error: {}", EndianUtils.getIntLE(chatSendCmd, 4));
                                    synchronized (this) {
                                        if (chatSend != null) {
                                            chatSend.errorCode = EndianUtils.getIntLE(chatSendCmd, 4);
                                            close = true;
                                        }
                                    }
                                }
                            } else {
                                process = true;
                            }
                            break;
                        default:
                            // Unknown commands are discarded whole.
                            process = true;
                            break;
                    }

                    // If a sender thread is alive, it is only flagged, and it sends FB_CANCEL and
                    // reports itself; otherwise the status is reported here and the transfer is
                    // released.
                    if (close) {
                        logger.trace("FileSend close.");
                        synchronized (this) {
                            if (chatSend != null) {
                                if (chatSendThread instanceof Thread) {
                                    if (chatSendThread.isAlive()) {
                                        chatSend.cancelFlag = true;
                                    }
                                } else {
                                    if (chatSend.errorCode == 0 && !cancelReceived) {
                                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, -1, 0, null);
                                    } else {
                                        // For a peer cancel the size is 0; otherwise the error
                                        // code is sent with the top bit set, e.g. code 5 becomes
                                        // 0x8000000000000005.
                                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_ERROR,
                                                cancelReceived ? 0 : (0x8000000000000000L | chatSend.errorCode), null);
                                    }
                                    closeFile();
                                    chatSend = null;
                                }
                            }
                        }
                    }

                    if (process) {
                        // Clearing the buffer starts the next command fresh; a partial FB_ERROR
                        // keeps its bytes instead.
                        chatSendCmd = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the unread rest of this call's bytes is dropped.
            logger.error("FileSend exception: {}", e);
        }
    }

    /**
     * 5840 bytes: a 4-byte length prefix plus up to 5836 payload bytes.
     */
    private int MAX_BLOCK_SIZE = 8 * 730;

    /**
     * Reads the payload at offset 4 and clamps it so pos never passes size, e.g. size 10000, pos
     * 5836 and a full read of 5836 gives 4164. It then writes the length little-endian at offset 0
     * and returns -1 once nothing remains.
     */
    protected int buildNextBlock(byte[] data) throws IOException {
        int maxSize = data.length - 4;
        int len = chatSend.file.read(data, 4, maxSize);

        if (chatSend.pos + len > chatSend.size) {
            len = (int) (chatSend.size - chatSend.pos);
        }

        if (len <= 0) {
            logger.debug("FileSend EOF.");
            return -1; // -1: no more block, done with sending.
        }

        EndianUtils.addIntLE(data, len, 0);

        return len;
    }

    /**
     * Body of the sender thread; it sends blocks until end of file, a cancel, a failed send or an
     * exception, and it clears the shared state at the end in every case.
     */
    private void chatFileSender() {
    	boolean done = false;

        try {
            logger.trace("FileSend thread starts.");
            // Without a stream it sends the error-cancel pair and reports; the throw then goes to
            // the outer catch, which skips straight to cleanup.
            if (chatSend.file == null) {
                chatSend.file = null;
                done = true;
                send(new int[]{FB_ERROR, FB_CANCEL});
                chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_ERROR, FB_CANCEL, null);
                throw new FileNotFoundException("FileSend could not read file " + chatSend.fileName);
            }

            byte[] dataBlock = new byte[MAX_BLOCK_SIZE];
            int len;

            // The first status has status 0 and the total size, which announces the start.
            chatFileStatus(chatSend.fileId, false, chatSend.fileName, 0, chatSend.size, null);

            while (!done) {
                // Checked before each block, so a cancel from cancelFile or from the peer takes
                // effect between blocks.
                if (chatSend.cancelFlag) {
                    done = true;
                    logger.info("File sending cancelled.");
                    send(new int[]{FB_CANCEL});
                    if (chatSend.errorCode != 0) {
                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_ERROR,
                                0x8000000000000000L | chatSend.errorCode, null);
                    } else {
                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_ERROR, 0, null);
                    }
                    break;
                }

                try {
                    len = buildNextBlock(dataBlock);

                    if (len == -1) {
                        // no more block, done with sending.
                        done = true;
                        // The final status (FB_CANCEL with size and MD5 digest) is reported only
                        // if the closing FB_OK was accepted by send.
                        if (send(new int[]{FB_OK})) {
                            byte[] sum = new byte[chatSend.md5.getDigestLength()];
                            chatSend.md5.getDigest(sum, 0, true);
                            chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_CANCEL, chatSend.size, sum);
                        }
                    } else {
                        logger.debug("FileSend block {}.", len);
                        chatSend.pos += len;

                        if (chatSend.size < chatSend.pos) {
                            chatSend.size = chatSend.pos;
                        }

                        // Exactly prefix plus payload is copied, so a short last block carries no
                        // stale bytes from earlier blocks.
                        byte[] data = new byte[len + 4];

                        System.arraycopy(dataBlock, 0, data, 0, data.length);

                        // A refused send ends the transfer without any status report.
                        if (!send(data)) {
                        	done = true;
                        	break;
						}

                        // The digest is updated only after a successful send, so it covers exactly
                        // the bytes delivered.
                        chatSend.md5.update(dataBlock, 4, len);
                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, chatSend.pos, chatSend.size, null);
                        flush();
                    }
                } catch (Exception e) {
                    done = true;
                    // On a read or send error, the error-cancel pair is sent, and the status is
                    // reported only if that send succeeds.
                    if (send(new int[]{FB_ERROR, FB_CANCEL})) {
                        chatFileStatus(chatSend.fileId, false, chatSend.fileName, FB_ERROR, FB_CANCEL, null);
                    }
                    logger.error("FileSend error: {}", -1);
                    break;
                }
            }
        } catch (Exception e) {
            logger.error("ChatFileSender exception: {}", e);
        }

        // Cleanup under the monitor that onReceive and sendFile also use; afterwards a new
        // sendFile can start.
        synchronized (this) {
            closeFile();
            chatSend = null;
            chatSendThread = null;
        }

        logger.trace("FileSend Thread stops.");
    }

    /**
     * Starts a transfer only when none is pending and the file exists. Returns the assigned id, or
     * 0 if nothing was started.
     */
    @Override
    public synchronized int sendFile(FileConnection file) {
        int fileId = 0;
        try {
            // The file must exist before an id is used up.
            if (chatSend == null && file.exists()) {
                String fileName = file.getName();
                fileId = this.fileId;
                this.fileId += 2;
                chatSend = new RescueFileInfo(fileId);
                // The stored name is the path and the name joined with no separator added.
                chatSend.fileName = file.getPath() + fileName;
                chatSend.size = file.fileSize();
                chatSend.modifiedDate = Util.Epoch2WinFileTime(file.lastModified());
                if (!file.exists()) {
                    file.create();
                }
                
                chatSend.file = file.openDataInputStream();

                // Header text, e.g. "101:2048:<modified>:name\n", where modified is the converted
                // last-modified time.
                String filedata = String.valueOf(chatSend.fileId) + ":" +
                        String.valueOf(chatSend.size) + ":" + String.valueOf(chatSend.modifiedDate) + ":" +
                        fileName + "\n";

                byte[] filedataBytes = filedata.getBytes();
                // The text is preceded by four zero bytes, one little-endian 0 int.
                byte[] chatSendSTATFS = new byte[filedataBytes.length + 4];
                EndianUtils.addIntLE(chatSendSTATFS, 0, 0);
                System.arraycopy(filedataBytes, 0, chatSendSTATFS, 4, filedataBytes.length);
                send(chatSendSTATFS);
            }
        } catch (Exception ex) {
            logger.error("ChatSendFile: {}", ex);
            // A failure after an id was assigned releases the stream and returns 0, so the caller
            // sees that nothing started.
            if (fileId != 0) {
                closeFile();
                chatSend = null;
                fileId = 0;
            }
        }
        
        return fileId;
    }

    /**
     * Safe to call more than once: after the first call the stream is null and it is skipped.
     */
    private void closeFile() {
        if (chatSend != null && chatSend.file != null) {
            try {
                chatSend.file.close();
            } catch (IOException e) {
                logger.error("FileSend close: {}", e);
            }
            chatSend.file = null;
        }
    }

    @Override
    public void close() {
        // Only clears the pending transfer reference.
        chatSend = null;
    }

    @Override
    public void cancelTransfers() {
        // Blocks the caller until the current sender thread ends; the field is copied first
        // because the thread sets it to null on exit.
        Thread sendThread = chatSendThread;
        if (sendThread != null) {
            try {
                sendThread.join();
            } catch (Exception e) {
                logger.error("Thread join: {}", e);
            }
        }
    }

    @Override
    public void setChatFileTransferListener(ChatFileTransferListener chatFileTransferListener) {
        this.chatFileTransferListener =  chatFileTransferListener;
    }
    
    private void chatFileStatus(int FileID, boolean transfer, String fileName, long status, long size, byte[] sum)
    {
        // With no listener set, status updates are dropped.
        if (chatFileTransferListener != null)
            chatFileTransferListener.ChatFileStatus(FileID, transfer, fileName, status, size, sum);
    }
    
   
}
