/*
 * Chooses the service call for a session request.
 */
package com.mivilin.rescuesdk.internal.session.init.sdksession;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import retrofit2.Call;

public class Wrapper {

    private SdkSessionService service;

    public Wrapper(SdkSessionService service) {
        this.service = service;
    }

    public Call<SessionDescriptor> initSession(String appId, String apiKey, SessionRequest sessionRequest) {
        SdkSessionInitializerVisitor visitor = new SdkSessionInitializerVisitor(service, appId, apiKey);
        // The request's accept calls the visit overload for its own type, which stores the call
        // returned on the next line; if no visit runs, the result is null.
        sessionRequest.accept(visitor);
        return visitor.call();
    }
}
