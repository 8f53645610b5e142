package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

// Augments an injector with extensions specified by the providedExtensions parameter
public class ExtensionLoaderModule extends AbstractModule {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private final Strategy strategy;
    private Set<Class<? extends Extension>> extensionClasses;

    public ExtensionLoaderModule(final Set<Class<? extends Extension>> providedExtensions, final Strategy theStrategy) {
        strategy = theStrategy;
        extensionClasses = providedExtensions;
    }

    @Override
    protected void configure() {
        // Runs before any extension module is installed, so the Extensions-qualified map declared
        // by BareModuleStrategy exists even when no extension adds an entry.
        strategy.initialize(binder());
        installRequiredExtensionModules();
    }

    private void installRequiredExtensionModules() {
        // A set, so a part required by several extensions is instantiated and installed only once.
        final Set<Class<?>> requiredParts = new HashSet<>();
        for (final Class<? extends Extension> extension : extensionClasses) {
            final Requires requires = extension.getAnnotation(Requires.class);
            // Extensions without @Requires add no modules.
            if (requires == null) {
                continue;
            }
            for (final Class<?> part : requires.value()) {
                requiredParts.add(part);
            }
        }

        for (final Class<?> requiredPart : requiredParts) {
            try {
                // Each required part must be an ExtensionModule with a public no-arg constructor.
                // Any other class throws ClassCastException, which is not caught here.
                final ExtensionModule extensionModule = (ExtensionModule) requiredPart.newInstance();
                install(strategy.getModule(extensionModule));
            } catch (final InstantiationException e) {
                logger.error("{} must have a default ctor", requiredPart);
            } catch (final IllegalAccessException e) {
                logger.error("{} must have a public ctor", requiredPart);
            }
        }
    }

    public interface Strategy {
        Module getModule(ExtensionModule extensionModule);

        void initialize(Binder binder);
    }

    public static class ConnectedStrategy implements Strategy {

        @Override
        public Module getModule(final ExtensionModule extensionModule) {
            return extensionModule.connectedModule();
        }

        @Override
        public void initialize(Binder binder) {
       }
    }


    public static class BareModuleStrategy implements Strategy {

        @Override
        public Module getModule(final ExtensionModule extensionModule) {
            return extensionModule.bareModule();
        }

        @Override
        public void initialize(final Binder binder) {
            // Declares the map with no entries, so injecting the @Extensions map still works when
            // nothing contributes to it.
            MapBinder.newMapBinder(binder, Class.class, Object.class, Extensions.class);
        }
    }

}
