/*
 * Visitor that turns a session request into the matching SdkSessionService call, pairing it with
 * the app id and API key.
 */
package com.mivilin.rescuesdk.internal.session.init.sdksession;

import com.mivilin.rescuesdk.internal.session.init.ChannelIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.ChannelNameAndCompanyIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.PrivateCodeSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionRequest;

import retrofit2.Call;

public class SdkSessionInitializerVisitor implements SessionRequest.Visitor{


    private final String apiKey;
    private final SdkSessionService sdkSessionService;
    private final String appId;


    /**
     * Stays null until a request accepts this visitor; each visit overwrites it, so one instance
     * holds only the call for the last request it visited.
     */
    private Call<SessionDescriptor> call;

    public SdkSessionInitializerVisitor(SdkSessionService sdkSessionService, String appId, String apiKey) {
        this.sdkSessionService = sdkSessionService;
        this.appId = appId;
        this.apiKey = apiKey;
    }

    public Call<SessionDescriptor> call() {
        return call;
    }

    /**
     * Each overload passes the concrete request type, so Java picks the service method declared
     * for that type at compile time.
     */
    @Override public void visit(ChannelIdSessionRequest sessionRequest) {
        call = sdkSessionService.initSession(appId, apiKey, sessionRequest);
    }

    @Override public void visit(PrivateCodeSessionRequest sessionRequest) {
        call = sdkSessionService.initSession(appId, apiKey, sessionRequest);
    }

    @Override public void visit(ChannelNameAndCompanyIdSessionRequest sessionRequest) {
        call = sdkSessionService.initSession(appId, apiKey, sessionRequest);
    }

}
