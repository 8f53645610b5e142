/*
 * Guice module wiring the SDK session-initialization pieces: the call factory, the request
 * converter factory, the error converter, and the named appId and apiKey strings that the call
 * factory injects.
 */
package com.mivilin.rescuesdk.internal.session.init.sdksession;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.mivilin.rescuesdk.internal.app.PackageNameRetrieverImpl;
import com.mivilin.rescuesdk.internal.session.init.CallFactory;
import com.mivilin.rescuesdk.internal.session.init.ErrorConverter;
import com.mivilin.rescuesdk.internal.session.init.SessionRequestConverterFactory;
import com.mivilin.rescuesdk.internal.session.init.rest.RestErrorConverter;

import retrofit2.Converter;

public class SdkWebserviceModule extends AbstractModule {

    private final String apiKey;

    public SdkWebserviceModule(String apiKey) {
        // Trims surrounding whitespace, so " abc " is bound as "abc"; a null key throws
        // NullPointerException here.
        this.apiKey = apiKey.trim();
    }

    @Override
    protected void configure() {
        bind(CallFactory.class).to(SdkCallFactory.class);
        bind(Converter.Factory.class).to(SessionRequestConverterFactory.class);
        bind(ErrorConverter.class).to(RestErrorConverter.class);
        // The app id is not a fixed value; it comes from the package-name provider.
        bind(String.class).annotatedWith(Names.named("appId")).toProvider(PackageNameRetrieverImpl.class);
        bind(String.class).annotatedWith(Names.named("apiKey")).toInstance(apiKey);
    }
}
