/*
 * Guice module that binds a separate DefaultLoggingStrategy under each logger factory's name and
 * requests static injection, so the injector sets the static strategy fields of
 * InternalLoggerFactory and ExternalLoggerFactory to those bound instances.
 */
package com.mivilin.rescuesdk.internal.util.log;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import org.slf4j.ILoggerFactory;

public class LoggerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ILoggerFactory.class).annotatedWith(Names.named(InternalLoggerFactory.NAMED)).
                toInstance(new DefaultLoggingStrategy());
        requestStaticInjection(InternalLoggerFactory.class);
        bind(ILoggerFactory.class).annotatedWith(Names.named(ExternalLoggerFactory.NAMED)).
                toInstance(new DefaultLoggingStrategy());
        requestStaticInjection(ExternalLoggerFactory.class);
    }
}
