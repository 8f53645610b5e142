package com.mivilin.rescuesdk.internal.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * This event signals that the account is operating in trial mode.
 */
public class TrialWarningEvent extends Event {

    /**
     * Package-private so code in the same package can reach it. accept and decline call it with no
     * null check.
     */
    TrialWarningResultListener listener;

    public TrialWarningEvent(TrialWarningResultListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener that the client accepted the trial warning.
     */
    public void accept() {
        listener.onAccepted();
    }

    /**
     * Notifies the listener that the client declined the trial warning.
     */
    public void decline() {
        listener.onDeclined();
    }

    public TrialWarningResultListener getListener() {
        return listener;
    }

    /**
     * The callbacks run on the thread that calls accept or decline, once per call.
     */
    public interface TrialWarningResultListener {

        void onAccepted();
        void onDeclined();
    }
}
