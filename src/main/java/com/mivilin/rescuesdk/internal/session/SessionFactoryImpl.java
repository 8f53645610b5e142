package com.mivilin.rescuesdk.internal.session;

import android.content.Context;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.api.session.SessionFactory;
import com.mivilin.rescuesdk.internal.ext.ExtensionLoaderModule;
import com.mivilin.rescuesdk.internal.session.init.WebserviceModule;
import com.mivilin.rescuesdk.internal.session.init.sdksession.SdkWebserviceModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds sessions: a bare session injector from the bare modules and the used extensions' bare
 * modules, with the connected-session module (web service included) bound for the child injector
 * each connect creates. Modules added with addModule override bindings of the connected session.
 */
public class SessionFactoryImpl extends SessionFactory {

    private final Set<Class<? extends Extension>> extensions = new LinkedHashSet<>();
    private final List<Module> additionalModules = new ArrayList<>();

    /**
     * @throws IllegalArgumentException when the extension and one already in use reject each other
     */
    @Override
    public void useExtension(Class<? extends Extension> extensionClass) {
        for (Class<? extends Extension> used : extensions) {
            if (rejects(used, extensionClass) || rejects(extensionClass, used)) {
                throw new IllegalArgumentException(String.format("%s can not be used together with %s",
                        extensionClass.getSimpleName(), used.getSimpleName()));
            }
        }
        extensions.add(extensionClass);
    }

    private static boolean rejects(Class<?> extension, Class<?> other) {
        final Reject reject = extension.getAnnotation(Reject.class);
        return reject != null && Arrays.asList(reject.value()).contains(other.getName());
    }

    /**
     * Builds the bare session for the API key and hands it to the callback before returning. The
     * session runs its work on an unbounded thread pool, since several of its tasks block while
     * others go on.
     */
    @Override
    public void create(Context context, String apiKey, SessionCreationCallback creationCallback) {
        final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder()
                .setNameFormat("RescueSession-%d")
                .setDaemon(true)
                .build());
        final Module module = getModules(new SdkWebserviceModule(apiKey));
        final BareSession session = Guice.createInjector(getBareModules(context, executor, module))
                .getInstance(BareSession.class);
        creationCallback.onSessionCreated(session);
    }

    public void addModule(Module module) {
        additionalModules.add(module);
    }

    /**
     * The module of the connected session for the given web service module.
     */
    public Module getModules(Module webserviceModule) {
        final Module connectedModule = new ConnectedSessionModule(new WebserviceModule(webserviceModule));
        if (additionalModules.isEmpty()) {
            return connectedModule;
        }
        return Modules.override(connectedModule).with(additionalModules);
    }

    public Module[] getBareModules(Context context, ExecutorService executor, Module connectedModule) {
        return new Module[]{
                new BareSessionModule(context, executor, new Module[]{connectedModule}),
                new ExtensionLoaderModule(extensions, new ExtensionLoaderModule.BareModuleStrategy())
        };
    }
}
