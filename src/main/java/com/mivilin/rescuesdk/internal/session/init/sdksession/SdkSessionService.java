package com.mivilin.rescuesdk.internal.session.init.sdksession;

import com.mivilin.rescuesdk.internal.session.init.ChannelIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.ChannelNameAndCompanyIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.PrivateCodeSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Session-init web service for SDK sessions: the app id (package name) and API key go in
 * headers, the request as the JSON body.
 * The three overloads share one path; the body's fields tell the request kinds apart.
 */
public interface SdkSessionService {

    @POST("session/sdk/init")
    Call<SessionDescriptor> initSession(@Header("AppId") String appId, @Header("ApiKey") String apiKey, @Body PrivateCodeSessionRequest request);

    @POST("session/sdk/init")
    Call<SessionDescriptor> initSession(@Header("AppId") String appId, @Header("ApiKey") String apiKey, @Body ChannelIdSessionRequest request);

    @POST("session/sdk/init")
    Call<SessionDescriptor> initSession(@Header("AppId") String appId, @Header("ApiKey") String apiKey, @Body ChannelNameAndCompanyIdSessionRequest request);
}
