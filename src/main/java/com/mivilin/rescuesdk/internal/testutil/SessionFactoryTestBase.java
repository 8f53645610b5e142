/*
 * Abstract JUnit base that checks that session objects can be built from the SDK's Guice modules.
 * setUp takes the instrumentation target context, creates a direct executor and starts the
 * lifecycle reporter. Each test then builds a fresh injector from SessionFactoryImpl's bare
 * modules, with a ClipboardHandler that does nothing, and passes as long as resolving BareSession
 * or calling InternalSessionFactory.create() throws nothing. Subclasses can override
 * onFactoryCreated to adjust the factory before its modules are read.
 */
package com.mivilin.rescuesdk.internal.testutil;

import android.app.Application;
import android.content.Context;

import androidx.test.InstrumentationRegistry;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.mivilin.rescuesdk.api.RescueSDK;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.session.BareSession;
import com.mivilin.rescuesdk.internal.session.InternalSessionFactory;
import com.mivilin.rescuesdk.internal.session.SessionFactoryImpl;
import com.mivilin.rescuesdk.internal.session.init.sdksession.SdkWebserviceModule;

import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;

public abstract class SessionFactoryTestBase {

    private Context context;
    private ExecutorService executor;

    @Before
    public void setUp() {
        context = InstrumentationRegistry.getTargetContext();
        // A direct executor service runs each submitted task on the calling thread, so work the
        // modules schedule finishes before the submitting call returns.
        executor = MoreExecutors.newDirectExecutorService();
        RescueSDK.initializeLifecycleReporter((Application)InstrumentationRegistry.getTargetContext().getApplicationContext());
    }

    /**
     * There is no assertion: the test fails only if building the session throws.
     */
    @Test
    public void createSession_bareSessionCanBeCreated() {

        // When
        createBareSession(createBareSessionInjector());
    }

    @Test
    public void createSession_connectedSessionCanBeCreated() {

        // When
        createConnectedSession(createBareSessionInjector());
    }

    private void createBareSession(Injector injector) {
        injector.getInstance(BareSession.class);
    }

    private void createConnectedSession(Injector injector) {
        injector.getInstance(InternalSessionFactory.class).create();
    }

    private Injector createBareSessionInjector() {
        // The cast assumes newInstance returns a SessionFactoryImpl; anything else throws
        // ClassCastException.
        SessionFactoryImpl factory = (SessionFactoryImpl) SessionFactoryImpl.newInstance();
        factory.addModule(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ClipboardHandler.class).toInstance(new ClipboardHandler() {
                    @Override
                    public void addToClipboard(String text) {
                        // nothing
                    }

                    @Override
                    public void clearClipboard() {
                        // nothing
                    }
                });
            }
        });
        // Called after the clipboard module is added and before getModules and getBareModules are
        // called.
        onFactoryCreated(factory);
        Module sdkModule = factory.getModules(new SdkWebserviceModule("123"));
        return Guice.createInjector(factory.getBareModules(context, executor, sdkModule));
    }

    protected void onFactoryCreated(SessionFactoryImpl factory) {
    }

}
