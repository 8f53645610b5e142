package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * The part of a Retrofit instance the session-init calls use.
 */
public interface RetrofitAdapter {

    <T> T create(Class<T> service);

    <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations);
}
