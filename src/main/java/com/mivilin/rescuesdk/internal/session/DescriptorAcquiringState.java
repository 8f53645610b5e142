/*
 * Session state that fetches the session descriptor and, once preconditions pass, hands the
 * session to a connecting state. task creates the fetcher with this state's callback, wraps it in
 * a CancellableTaskRunner and keeps that runner for disconnect. On reply, the descriptor gets the
 * connection parameters and an acquired event is dispatched before the preconditions are checked
 * on the executor.
 */
package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.internal.session.event.SessionDescriptorAcquiredEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.util.CancellableTaskRunner;

import java.util.concurrent.Executor;

public final class DescriptorAcquiringState extends BaseState {

    interface Factory {
        DescriptorAcquiringState create(SessionImpl session, SessionConfigInternal sessionConfig);
    }

    private SessionImpl session;
    private SessionDescriptorFetcherTask.Factory sessionDescriptorFetcherTaskFactory;
    private EventDispatcher internalBus;
    private ConnectingStateFactory connectingStateFactory;
    private Executor executor;
    private SessionConfigInternal connectionParams;
    private PreSessionConditionChecker preSessionConditionChecker;
    /**
     * Null until task is called; a disconnect before that skips cancellation and dispatches
     * DisconnectedEvent at once.
     */
    private CancellableTaskRunner runner;
    /**
     * Volatile because disconnect sets it on whichever thread calls it, while the precondition
     * step reads it on the executor.
     */
    private volatile boolean disconnectRequested;

    @Inject
    public DescriptorAcquiringState(final SessionDescriptorFetcherTask.Factory sessionDescriptorFetcherTaskFactory, final EventDispatcher eventDispatcher, final Executor executor, final ConnectingStateFactory connectingStateFactory, final PreSessionConditionChecker preSessionConditionChecker, @Assisted final SessionImpl session, @Assisted final SessionConfigInternal connectionParams) {
        this.sessionDescriptorFetcherTaskFactory = sessionDescriptorFetcherTaskFactory;
        internalBus = eventDispatcher;
        this.executor = executor;
        this.connectingStateFactory = connectingStateFactory;

        this.preSessionConditionChecker = preSessionConditionChecker;
        this.session = session;
        this.connectionParams = connectionParams;
    }

    @Override
    public void disconnect() {
        // The flag is set before cancelling, so a reply already past the fetch still sees it in
        // the precondition step. With a runner, DisconnectedEvent waits until cancellation has
        // finished.
        disconnectRequested = true;
        if (runner != null) {
            runner.requestCancel(new CancellableTaskRunner.CancelCallback() {
                @Override
                public void onCancelFinished() {
                    internalBus.dispatch(new DisconnectedEvent(session));
                }
            });
        } else {
            internalBus.dispatch(new DisconnectedEvent(session));
        }
    }

    @Override
    public Runnable task() {
        final SessionDescriptorFetcherTask sessionDescriptorFetcherTask = sessionDescriptorFetcherTaskFactory.create(connectionParams, callback);
        CancellableTaskRunner<?> run = new CancellableTaskRunner<>(sessionDescriptorFetcherTask);
        this.runner = run;
        return run;
    }

    private void startGatewayConnection(final SessionDescriptor sessionDescriptor) {
        // The new state comes from ConnectingStateFactory, bound to MultiConnectingStateFactory in
        // the session module, and replaces this state on the session.
        final State state = connectingStateFactory.create(session, sessionDescriptor);
        session.setState(state);
    }

    /**
     * Created with the instance and handed to the fetcher task built in task; onReply runs on
     * whatever thread the fetcher calls it from.
     */
    SessionDescriptorFetcherTask.Callback callback = new SessionDescriptorFetcherTask.Callback() {
        @Override
        public void onReply(final SessionDescriptor descriptor) {
            descriptor.setConnectionParams(connectionParams);
            internalBus.dispatch(new SessionDescriptorAcquiredEvent(session, descriptor));
            // Conditions are checked on the executor. The state changes before
            // AllPreconditionsSatisfiedEvent, and a failed check, or a disconnect during it, only
            // dispatches DisconnectedEvent without changing state.
            executor.execute(() -> {
                if (preSessionConditionChecker.check(descriptor) && !disconnectRequested) {
                    startGatewayConnection(descriptor);
                    internalBus.dispatch(new AllPreconditionsSatisfiedEvent(session));
                } else {
                    internalBus.dispatch(new DisconnectedEvent(session));
                }
            });
        }
    };
}
