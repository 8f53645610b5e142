/*
 * Background thread that reads control lines one at a time and passes each to the listener as a
 * GatewayMessage. It loops until reading throws IOException and then calls onReceiverEnded once.
 * Other exceptions end the thread without that callback.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.gateway.messages.GatewayMessage;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;

public class GatewayMessageReceiverThread extends Thread
{
    private static final String NAME = "GatewayReceiver";
    
    private RescueInputStream reader;
    private MessageReceiverListener listener;

    public GatewayMessageReceiverThread(RescueInputStream reader, MessageReceiverListener listener)
    {
        super(NAME);
        this.reader = reader;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                String line = reader.readLine();
                // The listener runs on this thread and may read further lines from the same reader
                // before the loop continues.
                listener.onMessageReceived(new GatewayMessage(line));
            }
        }
        catch (IOException e)
        {
            listener.onReceiverEnded();
        }
    }
}
