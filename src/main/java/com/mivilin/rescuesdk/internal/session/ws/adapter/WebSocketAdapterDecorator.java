/*
 * Base for adapters that wrap another one. open, send, setDataListener and close pass straight to
 * target, while isOpen stays abstract, so each subclass must supply it. Subclasses override only
 * what they change.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

public abstract class WebSocketAdapterDecorator implements WebSocketAdapter {

    final protected WebSocketAdapter target;

    public WebSocketAdapterDecorator(WebSocketAdapter target) {
        this.target = target;
    }

    @Override
    public void open(String url, WebSocketAdapterListener webSocketAdapterListener) {
        target.open(url, webSocketAdapterListener);
    }

    @Override
    public void send(byte[] data) {
        target.send(data);
    }

    @Override
    public void setDataListener(DataListener dataListener) {
        target.setDataListener(dataListener);
    }

    @Override
    public void close() {
        target.close();
    }
}
