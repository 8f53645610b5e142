/*
 * Holds back the start of a session until the user has answered the required agreements, acting as
 * a pre-session condition. enforce builds the custom terms and the product EULA from the session
 * descriptor and stored preferences. If either is required, it dispatches an AgreementNeededEvent
 * carrying an Agreement whose client callbacks report back here, then waits on a condition
 * variable. Accept, decline or cancel opens that variable, and enforce returns the recorded
 * answer.
 */
package com.mivilin.rescuesdk.internal.session;

import android.content.Context;
import android.os.ConditionVariable;

import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByUserEvent;
import com.mivilin.rescuesdk.internal.comm.HttpRequest;
import com.mivilin.rescuesdk.internal.eula.Agreement;
import com.mivilin.rescuesdk.internal.eula.AgreementClient;
import com.mivilin.rescuesdk.internal.eula.AgreementPreferences;
import com.mivilin.rescuesdk.internal.eula.CustomTos;
import com.mivilin.rescuesdk.internal.eula.LmiEula;
import com.mivilin.rescuesdk.internal.eula.event.AgreementAcceptedEvent;
import com.mivilin.rescuesdk.internal.eula.event.AgreementDeclinedEvent;
import com.mivilin.rescuesdk.internal.eula.event.AgreementNeededEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

final public class AgreementAcceptance implements PreSessionCondition {

    private static final String PREF_ID = "com.mivilin.rescuesdk.preferences";

    private final Provider<Session> session;
    private final Context context;
    private final EventDispatcher mainBus;
    private final ExecutorService executorService;
    private final HttpRequest httpRequest;
    /**
     * Opened by onEulaAccepted or cancel; enforce blocks its calling thread on it until one of
     * them runs.
     */
    private ConditionVariable conditionVariable = new ConditionVariable();
    private SessionDescriptor descriptor;
    /**
     * Written before the variable is opened, so enforce reads it only after the answer is set;
     * cancel leaves it unchanged, which is false unless an answer was recorded earlier.
     */
    private boolean isAccepted;

    @Inject
    public AgreementAcceptance(Provider<Session> session, Context context, EventDispatcher mainBus, ExecutorService executorService, HttpRequest httpRequest) {
        this.session = session;
        this.context = context;
        this.mainBus = mainBus;
        this.executorService = executorService;
        this.httpRequest = httpRequest;
    }

    @Override
    public boolean enforce(SessionDescriptor descriptor) {
        // Stored first because getCustomTos and getLmiEula both read it.
        this.descriptor = descriptor;
        CustomTos customTos = getCustomTos();
        LmiEula lmiEula = getLmiEula();
        if (lmiEula.isRequired() || customTos.isRequired()) {
            askAgreement(customTos, lmiEula);
            conditionVariable.block();
            return isAccepted;
        } else {
            // Neither agreement is required, so the session may start without asking the user.
            return true;
        }
    }

    /**
     * Releases a blocked enforce without recording an answer.
     */
    public void cancel() {
        conditionVariable.open();
    }

    private void onEulaAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
        conditionVariable.open();
    }

    private void askAgreement(CustomTos tos, LmiEula eula) {
        Agreement agreement = new Agreement(eula, tos, new DispatcherAgreementClient());
        mainBus.dispatch(new AgreementNeededEvent(agreement, session.get()));
    }

    private LmiEula getLmiEula() {
        AgreementPreferences preferences = new AgreementPreferences(context, PREF_ID);
        // The EULA is given the language code of the device's configured locale.
        LmiEula eula =  new LmiEula(preferences, context.getResources().getConfiguration().locale.getLanguage());
        eula.setNoLmiEula(descriptor.isLmiEulaDisabled());
        return eula;
    }

    private CustomTos getCustomTos() {
        AgreementPreferences preferences = new AgreementPreferences(context, PREF_ID);
        CustomTos customTos = new CustomTos(preferences);
        customTos.setMode(descriptor.getTermsOfServiceMode());
        customTos.setIdentifier(descriptor.getCustomAppTitle());
        customTos.setUrl(descriptor.getTermsOfServiceUrl());
        return customTos;
    }

    private final class DispatcherAgreementClient implements AgreementClient {
        @Override
        public void decline() {
            mainBus.dispatch(new SessionClosedByUserEvent(session.get()));
            // The answer is recorded on the calling thread before the decline request and the
            // AgreementDeclinedEvent run on the executor, so enforce can return false before those
            // finish.
            onEulaAccepted(false);
            executorService.execute(() -> {
                new DeclineEulaTask(descriptor.getEulaDeclineUrl(), httpRequest).execute();
                mainBus.dispatch(new AgreementDeclinedEvent(session.get()));
            });
        }

        @Override
        public void accept() {
            mainBus.dispatch(new AgreementAcceptedEvent(session.get()));
            executorService.execute(() -> {
                // Unlike decline, the blocked enforce is released from the executor, after the
                // AgreementAcceptedEvent has been dispatched.
                onEulaAccepted(true);
            });
        }
    }
}
