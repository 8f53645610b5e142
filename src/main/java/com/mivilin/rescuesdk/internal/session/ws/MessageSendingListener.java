/*
 * Notified by Comm2Impl after each message it sends.
 */
package com.mivilin.rescuesdk.internal.session.ws;

public interface MessageSendingListener {

    public void afterMessageSent();

}
