/*
 * Builds a session-initialization call by creating an AppSessionService from the given adapter and
 * letting Wrapper pick the initSession overload for the request's concrete type.
 */
package com.mivilin.rescuesdk.internal.session.init.appsession;

import com.mivilin.rescuesdk.internal.session.RetrofitAdapter;
import com.mivilin.rescuesdk.internal.session.init.CallFactory;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import retrofit2.Call;

/**
 * A {@link CallFactory} instance suitable for initsession calls from the application context
 */
public class AppCallFactory implements CallFactory {
    @Override
    public Call<SessionDescriptor> create(RetrofitAdapter retrofit, SessionRequest request) {
        // The service is created anew on every call; nothing is cached between requests.
        final AppSessionService service = retrofit.create(AppSessionService.class);
        return new Wrapper(service).initSession(request);
    }
}
