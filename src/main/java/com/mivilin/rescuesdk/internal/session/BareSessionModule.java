/*
 * Guice wiring for the session-level object graph. It binds the Android context and the supplied
 * executor, chooses the internal session factory and the agreement handler, and provides two
 * singleton buses. The internal bus gets a subscriber from the agreement handler factory when one
 * is bound. Both buses get producers for connection state and chat connection state events.
 * AgreementDisablerModule binds that factory to null, so no automatic handler is added.
 */
package com.mivilin.rescuesdk.internal.session;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.util.Providers;
import com.mivilin.rescuesdk.api.chat.event.ChatConnectionStateEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Producer;
import com.mivilin.rescuesdk.api.session.event.ConnectionStateEvent;
import com.mivilin.rescuesdk.internal.RescueSDKImpl;
import com.mivilin.rescuesdk.internal.app.LifecycleReporter;
import com.mivilin.rescuesdk.internal.eventbus.OttoEventBusAdapter;
import com.mivilin.rescuesdk.internal.eventbus.ProducerEventDispatcher;
import com.mivilin.rescuesdk.internal.inject.Nullable;
import com.mivilin.rescuesdk.internal.util.ConditionVariableWrapper;
import com.mivilin.rescuesdk.internal.util.ConditionVariableWrapperImpl;
import com.mivilin.rescuesdk.internal.util.UiThreadExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BareSessionModule extends AbstractModule {

    private Context context;
    private ExecutorService executor;
    private Module[] modules;

    public BareSessionModule(Context context, ExecutorService executor, Module[] modules) {
        this.context = context;
        this.executor = executor;
        this.modules = modules;
    }

    @Override
    protected void configure() {
        // Declares the annotated producer set so that it can be injected even when no module
        // contributes to it.
        Multibinder.newSetBinder(binder(), Producer.class, AdditionalBareProducers.class);
        // Eager, so the additional producers are set up when the injector is built rather than on
        // first use.
        bind(AdditionalBareProducer.class).asEagerSingleton();
        bind(Context.class).toInstance(context);
        bind(ExecutorService.class).toInstance(executor);
        // The same executor instance serves both ExecutorService and plain Executor injections.
        bind(Executor.class).toInstance(executor);
        bind(Executor.class).annotatedWith(UiThread.class).to(UiThreadExecutor.class);
        bind(InternalSessionFactory.class).to(InternalSessionFactoryImpl.class);

        // The default handler accepts every agreement automatically; AgreementDisablerModule turns
        // it off.
        bind(AgreementHandlerFactory.class).to(AgreementAccepterFactory.class);
        // Bound so that the extra modules passed to the constructor can be injected elsewhere in
        // the graph.
        bind(Module[].class).toInstance(modules);
    }

    @Provides
    protected WindowManager provideWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Provides
    public ConditionVariableWrapper providesConditionVariableWrapper() {
        // A new wrapper is built for every injection.
        return new ConditionVariableWrapperImpl();
    }

    @Provides
    public ScheduledExecutorService provideScheduledExecutorService() {
        // Not a singleton: each injection point gets its own new single-thread scheduler.
        return Executors.newSingleThreadScheduledExecutor();
    }

    @Provides
    protected TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    @Singleton
    protected LifecycleReporter provideLifecycleReporter() {
        return RescueSDKImpl.getLifecycleReporter();
    }

    @Provides
    @Singleton
    protected EventDispatcher provideEventDispatcher(@Nullable AgreementHandlerFactory agreementHandlerFactory) {
        EventDispatcher result = new ProducerEventDispatcher(new OttoEventBusAdapter("internalBus"));
        if(agreementHandlerFactory != null){
            result.add(agreementHandlerFactory.create());
        }
        addEventProducersToBus(result);
        return result;
    }

    private void addEventProducersToBus(EventDispatcher result) {
        result.add(Producer.forClass(ConnectionStateEvent.class));
        result.add(Producer.forClass(ChatConnectionStateEvent.class));
    }

    @Provides
    @Singleton
    @ApiBus
    protected EventDispatcher provideApiBus() {
        ProducerEventDispatcher result = new ProducerEventDispatcher(new OttoEventBusAdapter("apiBus"));
        addEventProducersToBus(result);
        return result;
    }

    public static class AgreementDisablerModule extends AbstractModule {

        @Override
        protected void configure() {
            // Binds the factory to a provider of null, which the @Nullable parameter in
            // provideEventDispatcher accepts.
            bind(AgreementHandlerFactory.class).toProvider(Providers.<AgreementHandlerFactory>of(null));
        }
    }
}
