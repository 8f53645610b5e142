/*
 * Builds the Retrofit call that sends a session request and yields a SessionDescriptor.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.mivilin.rescuesdk.internal.session.RetrofitAdapter;

import retrofit2.Call;

public interface CallFactory {
    Call<SessionDescriptor> create(RetrofitAdapter retrofit, SessionRequest request);
}
