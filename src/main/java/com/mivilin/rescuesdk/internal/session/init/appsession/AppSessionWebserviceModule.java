/*
 * Binds the app-context pieces of the session call: AppCallFactory for creating calls,
 * SessionRequestConverterFactory as the Converter.Factory that WebserviceModule's Retrofit builder
 * requires, and RestErrorConverter for error conversion.
 */
package com.mivilin.rescuesdk.internal.session.init.appsession;

import com.google.inject.AbstractModule;
import com.mivilin.rescuesdk.internal.session.init.CallFactory;
import com.mivilin.rescuesdk.internal.session.init.ErrorConverter;
import com.mivilin.rescuesdk.internal.session.init.SessionRequestConverterFactory;
import com.mivilin.rescuesdk.internal.session.init.rest.RestErrorConverter;

import retrofit2.Converter;

/**
 * Provides Guice components for app specific webservice calls.
 */
public class AppSessionWebserviceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CallFactory.class).to(AppCallFactory.class);
        bind(Converter.Factory.class).to(SessionRequestConverterFactory.class);
        bind(ErrorConverter.class).to(RestErrorConverter.class);
    }
}
