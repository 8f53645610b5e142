/*
 * Receives a request through its Visitor overloads and stores the Call that
 * AppSessionService.initSession returns for it, to be read back with call() after accept.
 */
package com.mivilin.rescuesdk.internal.session.init.appsession;

import com.mivilin.rescuesdk.internal.session.init.ChannelIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.ChannelNameAndCompanyIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.PrivateCodeSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import retrofit2.Call;

public class AppSessionInitializerVisitor implements SessionRequest.Visitor {
    /**
     * Null until a visit method runs; each visit replaces the previous value.
     */
    private Call<SessionDescriptor> call;
    private final AppSessionService service;

    public AppSessionInitializerVisitor(AppSessionService service) {
        this.service = service;
    }

    public Call<SessionDescriptor> call() {
        return call;
    }

    /**
     * Passing request with its concrete static type lets overload resolution on initSession see
     * ChannelIdSessionRequest, not SessionRequest.
     */
    @Override
    public void visit(final ChannelIdSessionRequest request) {
        call = service.initSession(request);
    }

    @Override
    public void visit(final PrivateCodeSessionRequest request) {
        call = service.initSession(request);
    }

    @Override
    public void visit(final ChannelNameAndCompanyIdSessionRequest request) {
        call = service.initSession(request);
    }
}
