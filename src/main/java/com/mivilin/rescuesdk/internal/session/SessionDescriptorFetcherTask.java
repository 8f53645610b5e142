package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;
import com.mivilin.rescuesdk.internal.session.init.CallFactory;
import com.mivilin.rescuesdk.internal.session.init.ErrorConverter;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionType;
import com.mivilin.rescuesdk.internal.util.CancellableTaskRunner;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;

import org.slf4j.Logger;

import retrofit2.Response;

/**
 * Asks the session web service for the descriptor of the configured session. The request runs as
 * the long part; the answer is handled in the atomic part, so a cancelled fetch reports nothing.
 * A valid descriptor goes to the callback. An error answer is turned into its error event, a
 * network failure into a network error event, and both end with DisconnectedEvent.
 */
public class SessionDescriptorFetcherTask implements CancellableTaskRunner.Task<SessionDescriptorFetcherTask.Result> {

    interface Factory {
        SessionDescriptorFetcherTask create(SessionConfigInternal sessionConfig, Callback callback);
    }

    interface Callback {
        void onReply(SessionDescriptor descriptor);
    }

    /**
     * Either the response or the failure that prevented one.
     */
    static final class Result {
        final Response<SessionDescriptor> response;
        final IOException failure;

        Result(Response<SessionDescriptor> response, IOException failure) {
            this.response = response;
            this.failure = failure;
        }
    }

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final RetrofitAdapterFactory retrofitAdapterFactory;
    private final CallFactory callFactory;
    private final ErrorConverter errorConverter;
    private final SessionType sessionType;
    private final ComponentInfo componentInfo;
    private final ConnectionErrorProducer connectionErrorProducer;
    private final EventDispatcher internalBus;
    private final Session session;
    private final SessionConfigInternal sessionConfig;
    private final Callback callback;
    private RetrofitAdapter retrofitAdapter;

    @Inject
    public SessionDescriptorFetcherTask(RetrofitAdapterFactory retrofitAdapterFactory,
                                        CallFactory callFactory,
                                        ErrorConverter errorConverter,
                                        SessionType sessionType,
                                        ComponentInfo componentInfo,
                                        ConnectionErrorProducer connectionErrorProducer,
                                        EventDispatcher internalBus,
                                        Session session,
                                        @Assisted SessionConfigInternal sessionConfig,
                                        @Assisted Callback callback) {
        this.retrofitAdapterFactory = retrofitAdapterFactory;
        this.callFactory = callFactory;
        this.errorConverter = errorConverter;
        this.sessionType = sessionType;
        this.componentInfo = componentInfo;
        this.connectionErrorProducer = connectionErrorProducer;
        this.internalBus = internalBus;
        this.session = session;
        this.sessionConfig = sessionConfig;
        this.callback = callback;
    }

    @Override
    public Result performLongRunningTask() {
        retrofitAdapter = retrofitAdapterFactory.create(sessionConfig.getSite());
        final SessionRequest request = sessionConfig.getSessionRequestFactory()
                .create(sessionType.getSessionType(), componentInfo);
        try {
            return new Result(callFactory.create(retrofitAdapter, request).execute(), null);
        } catch (IOException e) {
            return new Result(null, e);
        }
    }

    @Override
    public void performAtomicTask(Result result) {
        if (result.failure != null) {
            logger.debug("Session init failed: {}", result.failure.toString());
            connectionErrorProducer.onException(result.failure);
        } else if (result.response.isSuccessful() && result.response.body() != null && result.response.body().isValid()) {
            callback.onReply(result.response.body());
            return;
        } else if (!result.response.isSuccessful()) {
            try {
                errorConverter.convert(retrofitAdapter, result.response);
            } catch (IOException e) {
                // An error body that can't be read leaves only the disconnect to report.
                logger.debug("Unreadable session init error: {}", e.toString());
            }
        } else {
            logger.debug("Session init answered without a session id.");
        }
        internalBus.dispatch(new DisconnectedEvent(session));
    }
}
