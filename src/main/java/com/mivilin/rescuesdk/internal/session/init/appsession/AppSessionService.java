package com.mivilin.rescuesdk.internal.session.init.appsession;

import com.mivilin.rescuesdk.internal.session.init.ChannelIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.ChannelNameAndCompanyIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.PrivateCodeSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Session-init web service for app sessions: the request goes as the JSON body.
 * The three overloads share one path; the body's fields tell the request kinds apart.
 */
public interface AppSessionService {

    @POST("session/app/init")
    Call<SessionDescriptor> initSession(@Body PrivateCodeSessionRequest request);

    @POST("session/app/init")
    Call<SessionDescriptor> initSession(@Body ChannelIdSessionRequest request);

    @POST("session/app/init")
    Call<SessionDescriptor> initSession(@Body ChannelNameAndCompanyIdSessionRequest request);
}
