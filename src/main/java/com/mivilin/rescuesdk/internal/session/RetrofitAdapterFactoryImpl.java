package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds a Retrofit instance for the given base URL from a fresh injected Retrofit.Builder, which
 * already carries the converter factory and the HTTP client.
 */
public class RetrofitAdapterFactoryImpl implements RetrofitAdapterFactory {

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    @Inject
    public RetrofitAdapterFactoryImpl(Provider<Retrofit.Builder> retrofitBuilderProvider) {
        this.retrofitBuilderProvider = retrofitBuilderProvider;
    }

    @Override
    public RetrofitAdapter create(String baseUrl) {
        final Retrofit retrofit = retrofitBuilderProvider.get().baseUrl(baseUrl).build();
        return new RetrofitAdapter() {
            @Override
            public <T> T create(Class<T> service) {
                return retrofit.create(service);
            }

            @Override
            public <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
                return retrofit.responseBodyConverter(type, annotations);
            }
        };
    }
}
