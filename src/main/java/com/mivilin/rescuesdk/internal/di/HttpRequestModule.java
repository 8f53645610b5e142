/*
 * Guice module that wires the HTTP layer: it binds the request and proxy credential interfaces and
 * builds a configured OkHttpClient. One DomainProvider singleton supplies the domain list to both
 * the certificate pinner and the hostname verifier, so both use the same domains. The
 * authenticator, pinner and verifier are singletons, while provideHttpClient has no scope and so
 * builds a new client for each injection that shares those singletons.
 */
package com.mivilin.rescuesdk.internal.di;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.internal.comm.HttpProxyAuthenticator;
import com.mivilin.rescuesdk.internal.comm.HttpRequest;
import com.mivilin.rescuesdk.internal.comm.HttpRequestImpl;
import com.mivilin.rescuesdk.internal.comm.RedirectingInterceptor;
import com.mivilin.rescuesdk.internal.comm.net.DomainProvider;
import com.mivilin.rescuesdk.internal.comm.net.ProxyCredentials;
import com.mivilin.rescuesdk.internal.comm.net.RescueDomainProvider;
import com.mivilin.rescuesdk.internal.comm.net.RescueDomainVerifier;
import com.mivilin.rescuesdk.internal.comm.net.SystemPropertyProxyCredentials;

import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class HttpRequestModule extends AbstractModule {
    /**
     * Pin strings in OkHttp's algorithm/base64-hash form; all three are registered for every
     * domain.
     */
    private static final String GLOBAL_ROOT_CERT_PIN = "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=";
    private static final String ROOT_CERT_R3_PIN = "sha256/cGuxAXyFXFkWm61cF4HPWX8S0srS9j0aSqN0k4AP+4A=";
    private static final String ROOT_CERT_R1_PIN = "sha1/h9vUX7CSjU4d+BVn5/Krr9YrZ3U=";

    /**
     * Both limits are in seconds and apply separately to connecting and to each read.
     */
    private static final int CONNECTION_TIMEOUT_SECONDS = 10;
    private static final int READ_TIMEOUT_SECONDS = 10;

    @Override
    protected void configure() {
        // Unscoped bindings, so each injection point gets a new instance of the implementation.
        bind(HttpRequest.class).to(HttpRequestImpl.class);
        bind(ProxyCredentials.class).to(SystemPropertyProxyCredentials.class);
    }

    @Provides
    @Singleton
    public DomainProvider provideDomainProvider() {
        return new RescueDomainProvider();
    }

    @Provides
    @Singleton
    public CertificatePinner provideCertificatePinner(DomainProvider domainProvider) {
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        // Every entry becomes a pinned pattern, and an empty array produces a pinner with no pins.
        String[] proOnlineDomains = domainProvider.provide();
        for (String domain : proOnlineDomains) {
            // Prefixes each domain with a wildcard; OkHttp accepts a matching host if any
            // certificate in the chain matches one of the three pins and fails the call otherwise.
            pinnerBuilder.add("*" + domain, ROOT_CERT_R1_PIN, ROOT_CERT_R3_PIN, GLOBAL_ROOT_CERT_PIN);
        }
        return pinnerBuilder.build();
    }

    @Provides
    @Singleton
    public HostnameVerifier provideHostnameVerifier(DomainProvider domainProvider) {
        // Shares the same DomainProvider singleton as the pinner, so pinning and hostname checks
        // cover the same domains.
        return new RescueDomainVerifier(domainProvider);
    }

    @Provides
    @Singleton
    public Authenticator provideAuthenticator(ProxyCredentials proxyCredentials) {
        // Used only for proxy authentication challenges, through proxyAuthenticator below.
        return new HttpProxyAuthenticator(proxyCredentials);
    }

    @Provides
    public OkHttpClient provideHttpClient(Authenticator authenticator,
                                          CertificatePinner certificatePinner,
                                          HostnameVerifier domainVerifier) {
        // ProxySelector.getDefault is read each time a client is built. RedirectingInterceptor
        // runs as an application interceptor, before OkHttp's own redirect handling.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .proxySelector(ProxySelector.getDefault())
                .proxyAuthenticator(authenticator)
                .addInterceptor(new RedirectingInterceptor())
                .certificatePinner(certificatePinner)
                .hostnameVerifier(domainVerifier)
                .build();
    }
}
