package com.mivilin.rescuesdk.internal.session;

/**
 * Creates a RetrofitAdapter for the given base URL.
 */
public interface RetrofitAdapterFactory {

    RetrofitAdapter create(String baseUrl);
}
