/*
 * Activity that can first launch another activity named by a class passed in its intent, then
 * forwards its own creation, permission results and activity results as events onto the event bus
 * of the session whose id it was started with. It looks up that bus through BusRegistry on every
 * event. It finishes itself once a permission or activity result has been forwarded, and also
 * whenever no bus exists for the session. The nested Guice module adds PermissionActivityStarter
 * and BusRegistry to the extra subscribers of a connected session, and it supplies
 * NotificationManager from the application context.
 */
package com.mivilin.rescuesdk.internal.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.event.RequestPermissionResultEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityCreatedEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityResultEvent;
import com.mivilin.rescuesdk.internal.session.AdditionalConnectedSubscribers;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import org.slf4j.Logger;

public class PermissionHelperActivity extends Activity {

    /**
     * Must hold a Class object, because the value is cast to Class when read; if the extra is
     * absent, no other activity is started.
     */
    public static final String ARG_ACTIVITY_TO_START = "com.mivilin.rescuesdk.ACTIVITY_TO_START";
    /**
     * Session id used by dispatch to find the event bus; events cannot reach any bus without it.
     */
    static final String ARG_SESSION_ID = "com.mivilin.rescuesdk.SESSION_ID";

    private Logger logger = ExternalLoggerFactory.getLogger(getClass());

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(ARG_ACTIVITY_TO_START)) {
            // The cast to Class is checked at runtime, so a serialized extra of another type
            // throws here, before anything is dispatched.
            Class<Activity> activityToStart = (Class<Activity>) getIntent().getSerializableExtra(
                    ARG_ACTIVITY_TO_START);

            Intent intent = new Intent(this, activityToStart);
            startActivity(intent);
        }

        // The event carries this activity and its intent, so a subscriber can act through it; the
        // resulting callbacks below then return to this activity.
        dispatch(new ActivityCreatedEvent(this, getIntent()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result is forwarded before finish, so subscribers receive it while the
        // activity still exists.
        dispatch(new RequestPermissionResultEvent(requestCode, permissions, grantResults));
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same pattern as the permission callback: forward the result, then close the helper.
        dispatch(new ActivityResultEvent(requestCode, resultCode, data));
        finish();
    }

    /**
     * Resolves the bus again for each event from the intent's session id; when none is found, the
     * event is dropped with a warning and the activity closes.
     */
    private void dispatch(Event event) {
        final String sessionId = getIntent().getStringExtra(ARG_SESSION_ID);
        Optional<EventDispatcher> optional = BusRegistry.forSession(sessionId);

        if (optional.isPresent()) {
            optional.get().dispatch(event);
        } else {
            logger.warn("tried to post {} to non-existent session bus", event);

            finish();
        }
    }

    public static class Module extends AbstractModule {

        @Override
        protected void configure() {
            // register PermissionActivityStarter and BusRegistry as additional subscribers
            // of the connected session
            Multibinder<Object> multibinder = Multibinder
                    .newSetBinder(binder(), Object.class, AdditionalConnectedSubscribers.class);
            // Both classes join the set bound under AdditionalConnectedSubscribers, which is a set
            // of plain Object bindings.
            multibinder.addBinding().to(PermissionActivityStarter.class);
            multibinder.addBinding().to(BusRegistry.class);
        }

        /**
         * Obtains NotificationManager as the notification system service of the injected
         * application context.
         */
        @Provides
        public NotificationManager provide(Context applicationContext) {
            return (NotificationManager) applicationContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
