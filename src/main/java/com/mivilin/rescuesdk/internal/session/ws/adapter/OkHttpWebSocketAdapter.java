/*
 * Bridges OkHttp's WebSocket to the WebSocketAdapter contract. open builds a request and registers
 * a callback object that keeps the isOpen flag, forwards binary messages to the current data
 * listener, and turns failures and peer-started closes into adapter-listener failures. open must
 * run before send or close, since webSocket is only assigned there. The data listener can be set
 * before or after open, because it is read again at each message.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

import com.google.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.io.IOException;

public class OkHttpWebSocketAdapter implements WebSocketAdapter {

    private static final String CLOSE_REASON = "Expected close";
    /**
     * 1001 is the WebSocket status for an endpoint going away.
     */
    private static final int CLOSE_CODE = 1001;

    private final OkHttpClient okHttpClient;
    /**
     * This one builder is reused, so each open replaces its URL and keeps anything else already
     * set on it.
     */
    private final Request.Builder requestBuilder;
    private WebSocket webSocket;
    private DataListener dataListener;
    private WebSocketAdapterListener webSocketAdapterListener;
    private boolean isOpen;

    @Inject
    public OkHttpWebSocketAdapter(OkHttpClient okHttpClient, Request.Builder requestBuilder) {
        this.okHttpClient = okHttpClient;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public void open(String url, final WebSocketAdapterListener listener) {
        webSocketAdapterListener = listener;
        Request request = requestBuilder.url(url).build();
        webSocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                isOpen = true;
                // The listener gets this OkHttp adapter itself, not any decorator wrapped around
                // it.
                webSocketAdapterListener.onOpened(OkHttpWebSocketAdapter.this);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (dataListener != null) {
                    dataListener.onData(bytes.asByteBuffer());
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                isOpen = false;
                webSocketAdapterListener.onFailure(t);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // The peer starts a clean close. The adapter listener is told unless close() was
                // called here first.
                boolean wasOpen = isOpen;
                isOpen = false;
                if (wasOpen) {
                    webSocketAdapterListener.onFailure(
                            new IOException("WebSocket closed by peer: " + code + " " + reason));
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A clean close clears the flag. A close the peer started was reported in
                // onClosing.
                isOpen = false;
            }
        });
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void send(byte[] data) {
        ByteString byteString = ByteString.of(data);
        webSocket.send(byteString);
    }

    @Override
    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void close() {
        // Clearing the flag before closing makes onClosing skip the failure report when the peer
        // answers this close.
        isOpen = false;
        webSocket.close(CLOSE_CODE, CLOSE_REASON);
    }
}
