/*
 * Assembles the Guice graph for session web-service calls: it binds the address resolver,
 * registers the request enrichers, installs the caller-supplied module, and adds providers for the
 * HTTP and Retrofit builders. The caller's module must bind Converter.Factory, which the Retrofit
 * builder provider consumes.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.internal.comm.ClosestDcAddressResolver;
import com.mivilin.rescuesdk.internal.comm.DatacenterAddressSenderRequestContentEnricher;
import com.mivilin.rescuesdk.internal.comm.DcAddressResolver;
import com.mivilin.rescuesdk.internal.comm.GatewayListSupportEnricher;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Provides common Guice components for the webservice calls.
 */
public class WebserviceModule extends AbstractModule {

    /**
     * Caller-supplied module installed from configure; if it does not bind Converter.Factory,
     * requireBinding makes injector creation fail.
     */
    final Module webserviceModule;

    public WebserviceModule(Module webserviceModule) {
        this.webserviceModule = webserviceModule;
    }

    @Override
    protected void configure() {
        bind(DcAddressResolver.class).to(ClosestDcAddressResolver.class);
        // Each addBinding adds one element to the Set<RequestContentEnricher> that
        // SessionRequestConverterFactory receives.
        Multibinder<RequestContentEnricher> multibinder =
                Multibinder.newSetBinder(binder(), RequestContentEnricher.class);
        multibinder.addBinding().to(DatacenterAddressSenderRequestContentEnricher.class);
        multibinder.addBinding().to(GatewayListSupportEnricher.class);
        install(webserviceModule);
        install(new RetrofitBuilderModule());
    }

    @SuppressWarnings("unused")
    private static class RetrofitBuilderModule extends AbstractModule {

        @Override
        protected void configure() {
            // make sure the caller supplies the converters
            requireBinding(Converter.Factory.class);
        }

        /**
         * Unscoped, so each injection gets a new, independent builder.
         */
        @Provides
        public OkHttpClient.Builder provideHttpClientBuilder() {
            return new OkHttpClient.Builder();
        }

        /**
         * Leaves the base URL unset, so the caller adds one before build(); each injection yields
         * a new builder.
         */
        @Provides
        public Retrofit.Builder provideRetrofitBuilder(final Converter.Factory
                converterFactory, final OkHttpClient httpClient) {
            final Retrofit.Builder builder = new Retrofit.Builder();
            builder.addConverterFactory(converterFactory);
            builder.client(httpClient);
            return builder;
        }
    }

}
