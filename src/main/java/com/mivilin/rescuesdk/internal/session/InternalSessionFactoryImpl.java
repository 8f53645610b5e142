package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.internal.ext.ExtensionLoaderModule;
import com.mivilin.rescuesdk.internal.ext.Extensions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds each connected session in a child injector of the bare session's injector, from the
 * connected-session modules bound there and the connected modules of the extensions in use.
 */
public class InternalSessionFactoryImpl implements InternalSessionFactory {

    private final Injector injector;
    private final Module[] modules;
    private final Set<Class<? extends Extension>> extensionClasses = new HashSet<>();

    @Inject
    public InternalSessionFactoryImpl(Injector injector, Module[] modules,
                                      @Extensions Map<Class, Object> extensions) {
        this.injector = injector;
        this.modules = modules;
        for (Class extensionClass : extensions.keySet()) {
            extensionClasses.add(extensionClass);
        }
    }

    @Override
    public InternalSession create() {
        final Module[] connectedModules = Arrays.copyOf(modules, modules.length + 1);
        connectedModules[modules.length] = new ExtensionLoaderModule(extensionClasses,
                new ExtensionLoaderModule.ConnectedStrategy());
        return injector.createChildInjector(connectedModules).getInstance(InternalSession.class);
    }
}
