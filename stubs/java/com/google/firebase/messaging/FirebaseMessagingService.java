/*
 * Stand-in for Firebase Cloud Messaging (not served on Maven Central): the push service base
 * class. No push server is rebuilt; deliverMessage and deliverNewToken hand a message or token
 * to the subclass the way the service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device's push token changes. */
    public void onNewToken(String token) {
    }

    public final void deliverMessage(RemoteMessage message) {
        onMessageReceived(message);
    }

    public final void deliverNewToken(String token) {
        onNewToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
