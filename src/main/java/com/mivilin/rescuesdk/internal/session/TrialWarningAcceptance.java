/*
 * Acts as a pre-session check that, for trial descriptors, blocks the calling thread until the
 * user answers a trial warning. enforce dispatches a TrialWarningEvent that carries this object as
 * its listener, then waits on a ConditionVariable. onAccepted or onDeclined records the answer and
 * opens the condition, so enforce returns that answer. Non-trial descriptors pass at once.
 */
package com.mivilin.rescuesdk.internal.session;

import android.os.ConditionVariable;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.event.TrialWarningDeclineEvent;
import com.mivilin.rescuesdk.internal.event.TrialWarningEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public class TrialWarningAcceptance implements PreSessionCondition, TrialWarningEvent.TrialWarningResultListener {

    private boolean isAccepted;
    private ConditionVariable conditionVariable = new ConditionVariable();
    private final EventDispatcher mainBus;



    @Inject
    public TrialWarningAcceptance(EventDispatcher mainBus) {
        this.mainBus = mainBus;
    }

    @Override
    public boolean enforce(SessionDescriptor descriptor) {
        if(descriptor.isTrial()) {
            showTrialWarning();
            // Waits until onAccepted or onDeclined opens the condition, so the answer has to
            // arrive from another thread.
            conditionVariable.block();
            return isAccepted;
        }
        return true;
    }

    private void showTrialWarning()  {
        mainBus.dispatch(new TrialWarningEvent(this));
    }

    @Override
    public void onAccepted() {
        isAccepted = true;
        conditionVariable.open();
    }

    @Override
    public void onDeclined() {
        // The flag is written before open, so enforce reads the final answer after it wakes.
        isAccepted = false;
        mainBus.dispatch(new TrialWarningDeclineEvent());
        conditionVariable.open();
    }
}
