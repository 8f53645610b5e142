/*
 * Reports the constant SESSION_TYPE_ANDROID as the session type for requests.
 */
package com.mivilin.rescuesdk.internal.session.init;

public class SessionTypeAndroid implements SessionType {
    private final static byte SESSION_TYPE_ANDROID = 9;

    @Override
    public byte getSessionType() {
        return SESSION_TYPE_ANDROID;
    }
}
