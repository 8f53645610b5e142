/*
 * Wires the object graph for one connected session in Guice. configure binds interfaces to
 * implementations, installs the chat, logging, websocket, communication, HTTP request and
 * permission modules plus any caller-supplied modules, and registers assisted-inject factories for
 * the session states and descriptor fetching. The @Provides methods supply Android services
 * derived from the injected Context and a precondition checker fed by AgreementAcceptance. They
 * also build the socket stack: a proxy selector and handshaker feed a ProxySocketFactory, wrapped
 * either in verified SSL or, when the gateway system property is set, in plain TCP to that host
 * and port. SessionImpl is a singleton shared by InternalSession and the executor-backed public
 * Session.
 */
package com.mivilin.rescuesdk.internal.session;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Producer;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;
import com.mivilin.rescuesdk.internal.app.DefaultLanguageInfo;
import com.mivilin.rescuesdk.internal.app.DefaultOsInfo;
import com.mivilin.rescuesdk.internal.app.LanguageInfo;
import com.mivilin.rescuesdk.internal.app.NetInfo;
import com.mivilin.rescuesdk.internal.app.NetInfoImpl;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.app.SdkComponentInfo;
import com.mivilin.rescuesdk.internal.chat.ChatModule;
import com.mivilin.rescuesdk.internal.chat.commands.ChatCommandHandler;
import com.mivilin.rescuesdk.internal.chat.commands.UnknownCommandHandler;
import com.mivilin.rescuesdk.internal.chat.commands.VideoQualityCommandHandler;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandlerImpl;
import com.mivilin.rescuesdk.internal.comm.CommunicationModule;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewaySelector;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewaySelectorImpl;
import com.mivilin.rescuesdk.internal.comm.gateway.HistoryId;
import com.mivilin.rescuesdk.internal.comm.gateway.HistoryIdPreferenceStore;
import com.mivilin.rescuesdk.internal.comm.gateway.HistoryIdStore;
import com.mivilin.rescuesdk.internal.comm.gateway.InstallationBasedHistoryId;
import com.mivilin.rescuesdk.internal.comm.net.HttpProxyConfiguration;
import com.mivilin.rescuesdk.internal.comm.net.ProxyCredentials;
import com.mivilin.rescuesdk.internal.comm.net.SystemPropertyHttpProxyConfiguration;
import com.mivilin.rescuesdk.internal.comm.socket.ProxyHandshaker;
import com.mivilin.rescuesdk.internal.comm.socket.ProxySelectorWithHttpProxySocket;
import com.mivilin.rescuesdk.internal.comm.socket.ProxySocketFactory;
import com.mivilin.rescuesdk.internal.comm.socket.RescueSocketFactory;
import com.mivilin.rescuesdk.internal.comm.socket.RescueSocketVerifier;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactory;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactoryImpl;
import com.mivilin.rescuesdk.internal.comm.socket.VerifiedSSLSocketFactory;
import com.mivilin.rescuesdk.internal.di.HttpRequestModule;
import com.mivilin.rescuesdk.internal.permission.PermissionModule;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.init.SessionType;
import com.mivilin.rescuesdk.internal.session.init.SessionTypeSdk;
import com.mivilin.rescuesdk.internal.session.ws.WebsocketModule;
import com.mivilin.rescuesdk.internal.survey.CustomUrlLocator;
import com.mivilin.rescuesdk.internal.survey.CustomUrlLocatorImpl;
import com.mivilin.rescuesdk.internal.survey.CustomerSurveyResolver;
import com.mivilin.rescuesdk.internal.survey.CustomerSurveyResolverImpl;
import com.mivilin.rescuesdk.internal.util.display.ApiLevelDependentDisplayServiceFactory;
import com.mivilin.rescuesdk.internal.util.display.DisplayService;
import com.mivilin.rescuesdk.internal.util.log.LoggerModule;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapper;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapperImpl;

import java.net.ProxySelector;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.internal.tls.CertificateChainCleaner;

import retrofit2.Retrofit;

/**
 * Guice bindings of a connected session.
 */
class ConnectedSessionModule extends AbstractModule {

    /**
     * Caller-supplied modules installed in configure; the varargs array is stored as given and may
     * be empty, and one of these modules can supply the Retrofit.Builder binding that configure
     * requires.
     */
    private final Module[] additionalRequiredModules;

    public ConnectedSessionModule(final Module... additionalRequiredModules) {
        this.additionalRequiredModules = additionalRequiredModules;
    }

    @Override
    protected void configure() {
        // Declaring both multibinder sets here lets the @AdditionalConnectedSubscribers and
        // @AdditionalConnectedProducers sets be injected even when no module adds an element, in
        // which case they are empty; the eager singletons are created when the injector is built
        // rather than on first use.
        Multibinder.newSetBinder(binder(), Object.class, AdditionalConnectedSubscribers.class);
        bind(AdditionalConnectedSubscriber.class).asEagerSingleton();
        Multibinder.newSetBinder(binder(), Producer.class, AdditionalConnectedProducers.class);
        bind(AdditionalConnectedProducer.class).asEagerSingleton();
        bind(ComponentInfo.class).to(SdkComponentInfo.class);
        bind(LanguageInfo.class).to(DefaultLanguageInfo.class);
        bind(OsInfo.class).to(DefaultOsInfo.class);
        bind(NetInfo.class).to(NetInfoImpl.class);
        install(new DefaultSessionParamsMapModule());

        bind(SessionType.class).to(SessionTypeSdk.class);
        bind(HistoryId.class).to(InstallationBasedHistoryId.class);
        bind(HistoryIdStore.class).to(HistoryIdPreferenceStore.class);
        bind(CustomUrlLocator.class).to(CustomUrlLocatorImpl.class);

        // Chat module
        install(new ChatModule());

        install(new LoggerModule());

        bind(GatewaySelector.class).to(GatewaySelectorImpl.class);

        // Websocket communication modules
        install(new WebsocketModule());

        bind(ConnectingStateFactory.class).to(MultiConnectingStateFactory.class);
        // Assisted-inject factories: InitialState.Factory returns an InitialState typed as State,
        // and the other two build their declared types, with @Assisted constructor arguments taken
        // from create and the rest injected.
        install(new FactoryModuleBuilder().implement(State.class, InitialState.class).build(InitialState.Factory.class));
        install(new FactoryModuleBuilder().build(SessionDescriptorFetcherTask.Factory.class));
        install(new FactoryModuleBuilder().build(DescriptorAcquiringState.Factory.class));

        // Injector creation fails if none of the installed modules, these included, binds
        // Retrofit.Builder, since configure requires that binding below.
        for (final Module requiredModule : additionalRequiredModules) {
            install(requiredModule);
        }

        // Remote customer custom survey resolver
        requireBinding(Retrofit.Builder.class);
        bind(RetrofitAdapterFactory.class).to(RetrofitAdapterFactoryImpl.class);
        bind(SystemClockWrapper.class).to(SystemClockWrapperImpl.class);
        install(new FactoryModuleBuilder().implement(CustomerSurveyResolver.class, CustomerSurveyResolverImpl.class).build(CustomerSurveyResolver.Factory.class));

        // Communication package module
        install(new CommunicationModule());

        // Http request access component
        install(new HttpRequestModule());

        // Misc components
        bind(ClipboardHandler.class).to(ClipboardHandlerImpl.class);

        // Session and control related composites
        bind(SessionImpl.class).in(Singleton.class);
        // InternalSession is linked to the singleton SessionImpl binding, so it and the
        // SessionImpl wrapped by provideSession resolve to the same instance within one injector.
        bind(InternalSession.class).to(SessionImpl.class).in(Singleton.class);
        install(new PermissionModule());
    }

    @Provides
    @Singleton @UiThread
    public Handler provide() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Unscoped: each injection asks the Context for the window manager and builds a new display
     * service from the API-level-dependent factory.
     */
    @Provides
    protected DisplayService provideDisplayService(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new ApiLevelDependentDisplayServiceFactory().create(windowManager);
    }

    /**
     * Builds a new list on each injection, with VideoQualityCommandHandler first and
     * UnknownCommandHandler second, both sharing the injected bus; the anonymous ArrayList
     * subclass fills itself in an instance initializer.
     */
    @Provides
    public List<ChatCommandHandler> provideChatCommandHandlerList(final EventDispatcher bus) {
        return new ArrayList<ChatCommandHandler>() {
            {
                add(new VideoQualityCommandHandler(bus));
                add(new UnknownCommandHandler(bus));
            }
        };
    }

    @Provides
    protected PackageManager providePackageManager(final Context context) { return context.getPackageManager(); }

    @Provides
    protected ContentResolver provideContentResolver(final Context context) { return context.getContentResolver(); }

    /**
     * Singleton public Session that wraps the singleton SessionImpl together with the injected
     * ExecutorService.
     */
    @Provides
    @Singleton
    protected Session provideSession(final SessionImpl sessionImpl, ExecutorService executorService) {
        return new ExecutedOnExecutorSession(sessionImpl, executorService);
    }

    /**
     * A new one-element set per injection; AgreementAcceptance is the only pre-session condition.
     */
    @Provides
    protected Set<PreSessionCondition> providePreSessionConditions(final AgreementAcceptance agreementAcceptance) {
        Set<PreSessionCondition> result = new HashSet<>();
        result.add(agreementAcceptance);
        return result;
    }

    /**
     * Each injection builds a new checker and registers every condition of the provided set, which
     * currently holds only the AgreementAcceptance.
     */
    @Provides
    protected PreSessionConditionChecker providePreSessionConditionChecker(final Set<PreSessionCondition> conditions) {
        final PreSessionConditionChecker checker = new PreSessionConditionChecker();
        for (final PreSessionCondition condition : conditions) {
            checker.addPreSessionCondition(condition);
        }
        return checker;
    }

    @Provides
    protected Class<? extends SessionDescriptor> provideSessionDescriptorClass() { return SessionDescriptor.class; }

    /**
     * Returns a new SystemPropertyHttpProxyConfiguration on each injection.
     */
    @Provides
    protected HttpProxyConfiguration provideHttpProxyConfiguration(final HttpProxyConfiguration dummy) {
        return new SystemPropertyHttpProxyConfiguration();
    }

    /**
     * Network package
     */

    @Provides
    protected ProxySelector provideProxySelector(final HttpProxyConfiguration proxyConfig) {
        // Wraps the JVM default ProxySelector, read at each injection, together with the proxy
        // configuration.
        return new ProxySelectorWithHttpProxySocket(ProxySelector.getDefault(), proxyConfig);
    }

    @Provides
    protected ProxyHandshaker provideProxyHandshaker(final ProxyCredentials proxyCredentials) {
        return new ProxyHandshaker(proxyCredentials);
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trust store.
     * The first trust manager is cast to X509TrustManager for the OkHttp chain cleaner, so a
     * non-X509 first manager fails with ClassCastException. The checked exceptions surface from
     * Guice as provisioning failures.
     */
    @Provides
    protected CertificateChainCleaner provideCertificateChainCleaner() throws NoSuchAlgorithmException, KeyStoreException {
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        return CertificateChainCleaner.Companion.get((X509TrustManager) trustManagers[0]);
    }

    /**
     * Singleton, so hostname verification, chain cleaning and pinning share one verifier across
     * every VSocketFactory built by this injector.
     */
    @Provides
    @Singleton
    protected RescueSocketVerifier provideRescueSocketVerifier(final HostnameVerifier hostnameVerifier, final CertificateChainCleaner certificateChainCleaner, final CertificatePinner certificatePinner) {
        return new RescueSocketVerifier(hostnameVerifier, certificateChainCleaner, certificatePinner);
    }

    /**
     * Both branches route through the same ProxySocketFactory. Without the property, the chain is
     * ProxySocketFactory, then VerifiedSSLSocketFactory using the platform default SSL factory and
     * the verifier, then RescueSocketFactory.
     */
    @Provides
    protected VSocketFactory provideVSocketFactory(final ProxySelector proxySelector, final ProxyHandshaker proxyHandshaker, final RescueSocketVerifier rescueSocketVerifier) {
        final ProxySocketFactory proxySocketFactory = new ProxySocketFactory(proxySelector, proxyHandshaker);
        final String gateway = System.getProperty(SessionConfigInternal.GATEWAY_PROPERTY);
        if (gateway != null) {
            // The gateway of the setting (host:port) takes every gateway socket, over plain TCP.
            final VSocketFactory plain = new VSocketFactoryImpl(new RescueSocketFactory(proxySocketFactory));
            // The split uses the last colon, e.g. "gw:8443" gives host "gw" and port 8443. The
            // substring and port parsing run inside the returned lambda, so a value with no colon
            // or a non-numeric port fails on each createSocket call, not here. The host and port
            // passed to createSocket are ignored.
            final int colon = gateway.lastIndexOf(':');
            return (host, port) -> plain.createSocket(gateway.substring(0, colon), Integer.parseInt(gateway.substring(colon + 1)));
        }
        final VerifiedSSLSocketFactory verifiedSSLSocketFactory = new VerifiedSSLSocketFactory(proxySocketFactory, (SSLSocketFactory) SSLSocketFactory.getDefault(), rescueSocketVerifier);
        final RescueSocketFactory rescueSocketFactory = new RescueSocketFactory(verifiedSSLSocketFactory);
        return new VSocketFactoryImpl(rescueSocketFactory);
    }
}
