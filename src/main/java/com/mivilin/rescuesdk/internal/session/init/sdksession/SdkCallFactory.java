/*
 * Builds the Retrofit call that starts an SDK session. The app id and API key, bound by name in
 * the webservice module, are passed with each request to a Wrapper over a freshly created service.
 */
package com.mivilin.rescuesdk.internal.session.init.sdksession;

import com.google.inject.name.Named;
import com.mivilin.rescuesdk.internal.session.RetrofitAdapter;
import com.mivilin.rescuesdk.internal.session.init.CallFactory;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import javax.inject.Inject;

import retrofit2.Call;

public class SdkCallFactory implements CallFactory {

    private final String apiKey;
    private final String appId;

    @Inject
    public SdkCallFactory(@Named("appId") String appId,
                          @Named("apiKey") String apiKey) {
        this.appId = appId;
        this.apiKey = apiKey;
    }

    @Override public Call<SessionDescriptor> create(RetrofitAdapter retrofitAdapter, SessionRequest sessionRequest) {
        // A new service proxy and Wrapper are made on every create call, and nothing is cached
        // between requests.
        SdkSessionService service = retrofitAdapter.create(SdkSessionService.class);
        Wrapper sdkSessionRequestVisitor = new Wrapper(service);
        return sdkSessionRequestVisitor.initSession(appId, apiKey, sessionRequest);
    }


}
