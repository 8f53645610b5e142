/*
 * Turns a SessionRequest into a Call by letting the request dispatch to a fresh
 * AppSessionInitializerVisitor and returning the call that visitor recorded.
 */
package com.mivilin.rescuesdk.internal.session.init.appsession;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import retrofit2.Call;

/**
 * A helper class which calls the service via the visitor pattern
 */
public class Wrapper {
    private AppSessionService service;

    public Wrapper(AppSessionService service) {
        this.service = service;
    }

    public Call<SessionDescriptor> initSession(final SessionRequest request) {
        // A new visitor per request keeps one call's result from leaking into another.
        final AppSessionInitializerVisitor visitor = new AppSessionInitializerVisitor(service);
        request.accept(visitor);
        return visitor.call();
    }
}
