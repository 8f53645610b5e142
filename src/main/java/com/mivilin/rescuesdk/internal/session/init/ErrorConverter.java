package com.mivilin.rescuesdk.internal.session.init;

import com.mivilin.rescuesdk.internal.session.RetrofitAdapter;

import java.io.IOException;

import retrofit2.Response;

/**
 * Receives the Retrofit response to convert; implementations may throw IOException.
 */
public interface ErrorConverter {
    void convert(RetrofitAdapter retrofit, Response response) throws IOException;
}
