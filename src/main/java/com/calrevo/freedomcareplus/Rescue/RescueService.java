/*
 * Runs a remote screen-sharing support session as a foreground service: onStartCommand reads the
 * PIN extra, and localCreateSession sets the SDK site and gateway from app settings, builds a
 * session factory with screen-streaming and device-info extensions, and connects the created
 * session with that PIN. Events from each session go to a LocalEventHandler tied to that session,
 * which updates the status view and start/stop buttons held in MyApplication and calls the
 * listener set through the binder. The static mySession holds the current session, and a newer
 * session replaces and disconnects the older one. onDestroy disconnects the session and reports
 * the disconnect unless the handler already did, as tracked by disconnectReported.
 */
package com.calrevo.freedomcareplus.Rescue;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrevo.freedomcareplus.Alarms.AlarmUtils;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.ext.DeviceInfoExtension;
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.SessionFactory;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectingEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectionStateEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.GeneralErrorEvent;
import com.mivilin.rescuesdkresources.StringResolver;

public class RescueService extends Service
{
    private final static String TAG = "RescueService";

    /**
     * Name of the SDK preference file that clearFlag empties before and after each step of session
     * creation.
     */
    public static final String RESCUE_PREF_FILE = "com.mivilin.rescuesdk.EULA_PREFS";
    public static final String RESCUE_PREF_KEY = "com.mivilin.rescuesdk.preferences";

    /**
     * Intent extra key for the PIN code that onStartCommand passes to the session config.
     */
    public final static String PIN_NUMBER = "pin_number";

    /**
     * Handed to bound clients so they can reach this instance through LocalBinder.getService and
     * register an OnConnectInterface listener.
     */
    private final IBinder mBinder = new LocalBinder();
    private OnConnectInterface listener = null;

    private StringResolver resolver;


    private SSS_Utils mUtils;

    /**
     * Set once onDisconnectedEvent has told the listener, so onDestroy does not call onDisconnect
     * a second time; reset for each new session.
     */
    private boolean disconnectReported = false;

    /**
     * Static, so it outlives this service instance; onSessionCreated uses it to find the session
     * to replace, and onDisconnectedEvent uses it to ignore replaced sessions.
     */
    public static Session mySession;

    public RescueService()
    {
    }

    public void setOnConnectListener( OnConnectInterface newListener )
    {
        listener = newListener;
    }

    public class LocalBinder extends Binder
    {
        public RescueService getService()
        {
            return RescueService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        mUtils = new SSS_Utils( null, getApplicationContext() );
        String msg = getApplicationContext().getResources().getString(R.string.screen_sharing_active );
        // Notification id 50 is also the id onDestroy cancels, so both numbers must stay the same.
        startForeground(50, AlarmUtils.createOnGoingNotification(getApplicationContext(), msg, RescueNotificationReceiver.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing extra gives null here, and that null is passed unchanged to
        // SessionConfig.createWithPinCode.
        String pinNumber = intent.getStringExtra(PIN_NUMBER);

        localCreateSession(pinNumber);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start request arrives.
        return START_NOT_STICKY;
    }

    private void clearFlag()
    {
        SharedPreferences prefs = getSharedPreferences(RESCUE_PREF_FILE, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Removes every key in the SDK preference file, not a single flag; commit writes
            // synchronously before the next SDK call.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Points the SDK at the remote-support service of the "AppPrefs" settings rescueSite (its web
     * service URL) and rescueGateway (host:port of its gateway); without them the SDK's own.
     */
    private void applyRescueSettings()
    {
        SharedPreferences settings = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        setOrClearProperty("com.mivilin.rescuesdk.site", settings.getString("rescueSite", null));
        setOrClearProperty("com.mivilin.rescuesdk.gateway", settings.getString("rescueGateway", null));
    }

    /**
     * A null value removes the property, so a setting deleted from AppPrefs stops applying to the
     * next session created in this process.
     */
    private static void setOrClearProperty(String name, String value)
    {
        if (value == null)
        {
            System.clearProperty(name);
        }
        else
        {
            System.setProperty(name, value);
        }
    }

    private void localCreateSession(final String pinCode)
    {
        // The properties are set before the factory is built, so they are already in place when
        // SDK objects are created.
        applyRescueSettings();
        clearFlag();
        final SessionFactory factory = SessionFactory.newInstance();
        factory.useExtension(DeviceScreenStreamingExtension.class);
        factory.useExtension(DeviceInfoExtension.class);
        clearFlag();

        final SessionFactory.SessionCreationCallback callback = new SessionFactory.SessionCreationCallback()
        {
            @Override
            public void onSessionCreated(final Session session)
            {
                // The old session is disconnected only after the new one is stored and has its
                // handler, so the old session's DisconnectedEvent fails the owner check in
                // onDisconnectedEvent and does not stop the service.
                final Session previous = mySession;
                mySession = session;
                disconnectReported = false;
                // One resolver per session; all handler methods read this shared field, so they
                // resolve text against the newest session.
                resolver = new StringResolver(getApplicationContext(), mySession);
                session.getEventBus().add(new LocalEventHandler(session));
                if ( previous != null && previous != session )
                {
                    previous.disconnect();
                }
                clearFlag();
                final SessionConfig config = SessionConfig.createWithPinCode(pinCode);
                mySession.connect(config);
                clearFlag();
            }
        };

        factory.create(getApplicationContext(), MyApplication.rescue_key, callback);
        clearFlag();
    }

    @Override
    public void onDestroy()
    {
        Log.e( TAG, "%%%%%%%%%%%%%%%%%%%%%%%The service is being destroyed...");
        // Clearing the static field stops a later onSessionCreated from disconnecting this session
        // a second time.
        if ( mySession != null )
        {
            mySession.disconnect();
            mySession = null;
        }

        // Reports only if onDisconnectedEvent has not already called onDisconnect for this
        // session.
        if ( listener != null && !disconnectReported )
        {
            listener.onDisconnect();
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if ( notificationManager != null )
        {
            // Same id 50 that onCreate passed to startForeground.
            notificationManager.cancel(50);
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when a client binds again later.
        return true;
    }

    public class LocalEventHandler
    {
        /**
         * The session whose bus this handler joined; onDisconnectedEvent compares it with
         * mySession.
         */
        private final Session owner;

        LocalEventHandler( Session owner )
        {
            this.owner = owner;
        }

        private void showStatus( final String msg )
        {
            // The status view and buttons are static fields of MyApplication that can be null when
            // no screen shows them, so every UI update checks first.
            if ( MyApplication.rescueStatus != null )
            {
                MyApplication.rescueStatus.setText(msg);
            }
        }

        private void showStatus( final int strId )
        {
            if ( MyApplication.rescueStatus != null )
            {
                MyApplication.rescueStatus.setText(strId);
            }
        }

        private void hideButton( Button theButton )
        {
            if ( theButton != null )
            {
                theButton.setVisibility( View.GONE );
            }
        }

        private void showButton( Button theButton )
        {
            if ( theButton != null )
            {
                theButton.setVisibility( View.VISIBLE );
            }
        }

        @Subscribe
        public void onConnected( final ConnectedEvent event )
        {
            // Swaps the start button for the stop button; onConnectedEvent takes the same event
            // type and notifies the listener.
            showStatus( resolver.resolve( event ) );
            hideButton( MyApplication.rescueButtonStart );
            showButton( MyApplication.rescueButtonStop );
        }


        @Subscribe
        public void onConnectingEvent(final ConnectingEvent event)
        {
            showStatus( resolver.resolve(event));
        }


        @Subscribe
        public void onConnectedEvent(final ConnectedEvent event)
        {
            showStatus(resolver.resolve(event));
            if ( listener != null )
            {
                listener.onConnect();
            }
        }


        @Subscribe
        public void onDisconnectedEvent(final DisconnectedEvent event)
        {
            // Events from a replaced session are dropped; when mySession is null, as after
            // onDestroy, the event is still handled.
            if ( mySession != null && owner != mySession )
            {
                return;
            }
            final String msg = resolver.resolve( event );
            showStatus( msg );
            // Matched on the resolved, lowercased text: a message reading "Invalid PIN code"
            // becomes "invalid pin code" and opens the PIN error dialog.
            if ( msg.toLowerCase().contains( "invalid pin code" ) )
            {
                try
                {
                    // Any failure showing the dialog is ignored, so the button reset and stopSelf
                    // below still run.
                    // shown on the screen that started the session, the activity of its status view
                    Activity screen = (Activity) MyApplication.rescueStatus.getContext();
                    new SSS_Utils( screen, screen ).showMessageDlg(R.string.pin_error_title, R.string.pin_error_msg);
                }
                catch (Exception e)
                {
                    // do nothing
                }
            }

            hideButton( MyApplication.rescueButtonStop );
            showButton( MyApplication.rescueButtonStart );

            // disconnectReported is set only when a listener was actually called, so onDestroy can
            // still report to a listener attached later.
            if ( listener != null )
            {
                listener.onDisconnect();
                disconnectReported = true;
            }
            // A disconnect of the current session ends the service too, so a new support session
            // needs a new start request.
            stopSelf();
        }


        @Subscribe
        public void onConnectionStateChange(ConnectionStateEvent event)
        {
            String msg = null;
            // resolver is null until the first session is created, so this handler checks it
            // before resolving.
            if ( event != null && resolver != null )
            {
                msg = resolver.resolve(event);
                Log.e( TAG, "msg = " + msg );
            }
            if ( msg != null )
            {
                // Any resolved text containing "waiting" in any case, such as "Waiting for
                // connection", is replaced by one fixed message.
                if ( msg.toLowerCase().contains( "waiting" ) )
                {
                    // override the message
                    showStatus( "Waiting for server..." );
                }
                else
                {
                    showStatus(msg);
                }
            }
        }


        @Subscribe
        public void onErrorEvent(final GeneralErrorEvent event)
        {
            showStatus(resolver.resolve(event));
        }

    }

    public interface OnConnectInterface
    {
        void onConnect();
        void onDisconnect();
    }
}
