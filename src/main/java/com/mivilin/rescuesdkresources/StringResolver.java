package com.mivilin.rescuesdkresources;

import android.content.Context;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectingEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectionStateEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.ExpiredPinCodeEvent;
import com.mivilin.rescuesdk.api.session.event.GeneralErrorEvent;
import com.mivilin.rescuesdk.api.session.event.InvalidPinCodeEvent;
import com.mivilin.rescuesdk.api.session.event.InvalidPinCodeForSessionTypeEvent;
import com.mivilin.rescuesdk.api.session.event.NetworkErrorEvent;
import com.mivilin.rescuesdk.api.session.event.NoTechnicianAvailableEvent;
import com.mivilin.rescuesdk.api.session.event.NoTechnicianLicenseEvent;
import com.mivilin.rescuesdk.api.session.event.ReconnectingEvent;
import com.mivilin.rescuesdk.api.session.event.ReconnectingFailedEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByUserEvent;
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent;
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleConnectionLostEvent;
import com.mivilin.rescuesdk.api.session.event.UnsupportedVersionEvent;
import com.mivilin.rescuesdk.api.session.event.WaitingForTechnicianEvent;

/**
 * Turns session events into the texts to show, from the rescuesdk_ string resources. It listens
 * on the session's event bus for what ends a session (an error, or who closed it), so that the
 * DisconnectedEvent which follows is resolved to that reason, e.g. the invalid PIN text after an
 * InvalidPinCodeEvent. Create it before connecting; resolve from the thread the bus delivers on.
 */
public class StringResolver {

    private final Context context;
    /**
     * The last error or closing event since the latest connect; null while there is none.
     */
    private Event disconnectReason;

    public StringResolver(Context context, Session session) {
        this.context = context;
        session.getEventBus().add(this);
    }

    @Subscribe
    public void onConnecting(ConnectingEvent event) {
        disconnectReason = null;
    }

    @Subscribe
    public void onConnectionError(ConnectionErrorEvent event) {
        disconnectReason = event;
    }

    @Subscribe
    public void onConnectionState(ConnectionStateEvent event) {
        if (event instanceof SessionClosedByTechEvent || event instanceof SessionClosedByUserEvent
                || event instanceof TechConsoleClosedEvent || event instanceof TechConsoleConnectionLostEvent
                || event instanceof SessionTransferEvent || event instanceof ReconnectingFailedEvent) {
            // An error already reported stays the reason for the disconnect.
            if (!(disconnectReason instanceof ConnectionErrorEvent)) {
                disconnectReason = event;
            }
        }
    }

    /**
     * The text for a connection state or connection error event; null for other events.
     */
    public String resolve(Event event) {
        if (event instanceof DisconnectedEvent) {
            return disconnectReason != null ? resolve(disconnectReason) : getString(R.string.rescuesdk_STATUS_DISCONNECTED_SHORT);
        } else if (event instanceof ConnectingEvent) {
            return getString(R.string.rescuesdk_STATUS_CONNECTING);
        } else if (event instanceof WaitingForTechnicianEvent) {
            return getString(R.string.rescuesdk_STATUS_WAITING_FOR_TECHNICIAN);
        } else if (event instanceof ConnectedEvent) {
            return getString(R.string.rescuesdk_STATUS_CONNECTED);
        } else if (event instanceof ReconnectingEvent) {
            return getString(R.string.rescuesdk_STATUS_RECONNECTING);
        } else if (event instanceof ReconnectingFailedEvent) {
            return getString(R.string.rescuesdk_DR_NETWORK);
        } else if (event instanceof SessionHoldEvent) {
            return getString(R.string.rescuesdk_CHAT_HOLD);
        } else if (event instanceof SessionTransferEvent) {
            return getString(R.string.rescuesdk_STATUS_TRANSFER);
        } else if (event instanceof SessionClosedByTechEvent || event instanceof TechConsoleClosedEvent) {
            return getString(R.string.rescuesdk_DR_TECHCLOSE);
        } else if (event instanceof SessionClosedByUserEvent) {
            return getString(R.string.rescuesdk_DR_LOCAL);
        } else if (event instanceof TechConsoleConnectionLostEvent) {
            return getString(R.string.rescuesdk_DR_REMOTE);
        } else if (event instanceof ConnectionErrorEvent) {
            return resolveError((ConnectionErrorEvent) event);
        }
        return null;
    }

    private String resolveError(ConnectionErrorEvent event) {
        if (event instanceof InvalidPinCodeEvent) {
            return getString(R.string.rescuesdk_INVALID_PIN);
        } else if (event instanceof ExpiredPinCodeEvent) {
            return getString(R.string.rescuesdk_DIALOG_PINEXPIRED);
        } else if (event instanceof InvalidPinCodeForSessionTypeEvent) {
            return getString(R.string.rescuesdk_INCORRECT_APP_FOR_PINCODE);
        } else if (event instanceof NoTechnicianAvailableEvent || event instanceof NoTechnicianLicenseEvent) {
            return getString(R.string.rescuesdk_ERROR_NO_TECHNICIAN);
        } else if (event instanceof UnsupportedVersionEvent) {
            return getString(R.string.rescuesdk_DIALOG_UPDATE);
        } else if (event instanceof NetworkErrorEvent) {
            return getString(R.string.rescuesdk_DIALOG_CANTCONNECT);
        } else if (event instanceof GeneralErrorEvent && ((GeneralErrorEvent) event).getMessage() != null) {
            return ((GeneralErrorEvent) event).getMessage();
        } else if (event instanceof GeneralErrorEvent) {
            return getString(R.string.rescuesdk_ERROR);
        }
        return getString(R.string.rescuesdk_SERVICE_UNAVAILABLE);
    }

    private String getString(int id) {
        return context.getString(id);
    }
}
