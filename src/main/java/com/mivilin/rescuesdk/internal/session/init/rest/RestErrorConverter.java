/*
 * Turns a failed session-initialization HTTP reply into an event on the internal bus. The
 * constructor fills a table that maps each numeric error code to a handler. convert parses the
 * error body through the Retrofit adapter's converter, and onErrorReply looks up the code and runs
 * its handler. Every handler dispatches an event that carries the injected session, and a code
 * with no entry becomes a general error that carries the server's message.
 */
package com.mivilin.rescuesdk.internal.session.init.rest;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ApiKeyAndPackageNameNotFromTheSameCompanyEvent;
import com.mivilin.rescuesdk.api.session.event.ApiKeyDisabledEvent;
import com.mivilin.rescuesdk.api.session.event.ApiKeyDoesNotExistEvent;
import com.mivilin.rescuesdk.api.session.event.ApiKeyMissingEvent;
import com.mivilin.rescuesdk.api.session.event.ChannelAndApiKeyNotFromTheSameCompanyEvent;
import com.mivilin.rescuesdk.api.session.event.ExpiredPinCodeEvent;
import com.mivilin.rescuesdk.api.session.event.GeneralErrorEvent;
import com.mivilin.rescuesdk.api.session.event.InvalidPinCodeEvent;
import com.mivilin.rescuesdk.api.session.event.InvalidPinCodeForSessionTypeEvent;
import com.mivilin.rescuesdk.api.session.event.NoSuchChannelEvent;
import com.mivilin.rescuesdk.api.session.event.NoSuchCompanyEvent;
import com.mivilin.rescuesdk.api.session.event.NoTechnicianAvailableEvent;
import com.mivilin.rescuesdk.api.session.event.NoTechnicianLicenseEvent;
import com.mivilin.rescuesdk.api.session.event.PackageNameMissingEvent;
import com.mivilin.rescuesdk.api.session.event.PinCodeAndApiKeyNotFromTheSameCompanyEvent;
import com.mivilin.rescuesdk.api.session.event.UnsupportedVersionEvent;
import com.mivilin.rescuesdk.internal.session.RetrofitAdapter;
import com.mivilin.rescuesdk.internal.session.init.ErrorConverter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class RestErrorConverter implements ErrorConverter {

    private final EventDispatcher internalBus;
    private final Session session;
    /**
     * Built once in the constructor and only read afterwards; keys are the ErrorCode values from
     * the response body, and values dispatch the matching event.
     */
    private HashMap<Integer, ErrorHandler> errorCodeMapping;

    @Inject
    public RestErrorConverter(EventDispatcher internalBus, Session session) {
        this.internalBus = internalBus;
        this.session = session;
        initializeErrorConverter();
    }

    /**
     * Codes absent here, such as 10, 11 or 26, fall through to the general error in onErrorReply.
     * Each lambda ignores its argument except the code 14 handler.
     */
    private void initializeErrorConverter() {

        errorCodeMapping = new HashMap<>();
        errorCodeMapping.put(1, x -> internalBus.dispatch(new ApiKeyMissingEvent(session)));
        errorCodeMapping.put(2, x -> internalBus.dispatch(new PackageNameMissingEvent(session)));
        errorCodeMapping.put(3, x -> internalBus.dispatch(new ApiKeyDoesNotExistEvent(session)));
        errorCodeMapping.put(4, x -> internalBus.dispatch(new ApiKeyDisabledEvent(session)));
        errorCodeMapping.put(5, x -> internalBus.dispatch(new ApiKeyAndPackageNameNotFromTheSameCompanyEvent(session)));
        errorCodeMapping.put(6, x -> internalBus.dispatch(new PinCodeAndApiKeyNotFromTheSameCompanyEvent(session)));
        errorCodeMapping.put(7, x -> internalBus.dispatch(new ChannelAndApiKeyNotFromTheSameCompanyEvent(session)));
        errorCodeMapping.put(8, x -> internalBus.dispatch(new NoSuchChannelEvent(session)));
        errorCodeMapping.put(9, x -> internalBus.dispatch(new NoSuchCompanyEvent(session)));
        errorCodeMapping.put(12, x -> internalBus.dispatch(new InvalidPinCodeEvent(session)));
        errorCodeMapping.put(13, x -> internalBus.dispatch(new ExpiredPinCodeEvent(session)));
        // The only handler that reads the response; it forwards its NoTechnicianAvailableUrl field
        // into the event.
        errorCodeMapping.put(14, x -> internalBus.dispatch(new NoTechnicianAvailableEvent(session, x.getNoTechnicianAvailableUrl())));
        errorCodeMapping.put(15, x -> internalBus.dispatch(new NoTechnicianLicenseEvent(session)));
        errorCodeMapping.put(25, x -> internalBus.dispatch(new InvalidPinCodeForSessionTypeEvent(session)));
        errorCodeMapping.put(27, x -> internalBus.dispatch(new UnsupportedVersionEvent(session)));
    }

    @Override
    public void convert(RetrofitAdapter retrofitAdapter, Response response) throws IOException {

        // Obtains a body converter for the error type from the adapter, with an empty annotation
        // array; a read or parse failure leaves convert through its IOException before any event
        // is dispatched.
        Converter<ResponseBody, RestInitSessionErrorResponse> converter = retrofitAdapter
                .responseBodyConverter(RestInitSessionErrorResponse.class, new Annotation[0]);
        RestInitSessionErrorResponse error = converter.convert(response.errorBody());

        onErrorReply(error);
    }

    private void onErrorReply(RestInitSessionErrorResponse error) {
        // Example: ErrorCode 13 finds the handler that dispatches ExpiredPinCodeEvent, while
        // ErrorCode 10 finds nothing, so a GeneralErrorEvent is sent with ErrorMessage instead.
        // The int code is autoboxed for the lookup.
        ErrorHandler errorHandler = errorCodeMapping.get(error.getCode());
        if (errorHandler != null)
            errorHandler.handle(error);
        else
            internalBus.dispatch(new GeneralErrorEvent(session, error.getMessage()));
    }

    /**
     * Callback stored per error code; it receives the whole parsed response, so a handler can pull
     * extra fields from it.
     */
    interface ErrorHandler {
        void handle(RestInitSessionErrorResponse errorResponse);
    }
}
