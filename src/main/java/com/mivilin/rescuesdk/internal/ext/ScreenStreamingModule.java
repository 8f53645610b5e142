package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.ProvidesIntoMap;
import com.google.inject.multibindings.StringMapKey;
import com.mivilin.rescuesdk.internal.session.FeatureMap;
import com.mivilin.rescuesdk.internal.streaming.FeatureAvailabilityChecker;
import com.mivilin.rescuesdk.internal.streaming.RemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.RemoteDisplayControlConfiguration;
import com.mivilin.rescuesdk.internal.streaming.RemoteDisplayViewConfiguration;
import com.mivilin.rescuesdk.internal.streaming.RemoteViewConfiguration;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.comm.RcOption;
import com.mivilin.rescuesdk.internal.streaming.comm.RcOptions;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.KeyboardPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.PacketParser;

/**
 * Screen streaming bindings: the keyboard packet parser, remote control method, RC options and
 * view configurations, on top of the shared StreamingModule.
 */
public class ScreenStreamingModule extends AbstractModule {

    @Override
    protected void configure() {

        install(new DisplayPacketHandler());

        bind(RemoteControlMethod.class).to(ScreenStreamRemoteControlMethod.class);

        install(new RcOptionModule());

        // "VIEW" and "RC" select the configuration. MapBinder rejects a key that is bound twice.
        final MapBinder<String, RemoteViewConfiguration> remoteViewMethodBinder
                = MapBinder.newMapBinder(binder(), String.class, RemoteViewConfiguration.class);
        remoteViewMethodBinder.addBinding("VIEW").to(RemoteDisplayViewConfiguration.class);
        remoteViewMethodBinder.addBinding("RC").to(RemoteDisplayControlConfiguration.class);

        // StreamingModule adds parsers to the same Integer-keyed PacketParser map, so its packet
        // ids must differ from 301.
        install(new StreamingModule());
    }

    @ProvidesIntoMap
    @StringMapKey("RC")
    @FeatureMap
    protected String provideRemoteControlAvailability(final FeatureAvailabilityChecker checker) {
        return checker.isEventInjectionAvailable() ? "enabled" : "disabled";
    }

    @ProvidesIntoMap
    @StringMapKey("DV")
    @FeatureMap
    protected String provideDisplayViewAvailability(final FeatureAvailabilityChecker checker) {
        return checker.isDisplayViewAvailable() ? "enabled" : "disabled";
    }

    private class DisplayPacketHandler implements Module {
        @Override
        public void configure(final Binder binder) {
            // Same map as StreamingModule's 305, 302 and 201 entries.
            final MapBinder<Integer, PacketParser> packetBinder =
                    MapBinder.newMapBinder(binder, Integer.class, PacketParser.class);
            // keyboard packet
            packetBinder.addBinding(301).to(KeyboardPacket.Parser.class);
        }
    }

    private class RcOptionModule implements Module {

        @Override
        public void configure(final Binder binder) {
            // The @RcOptions qualifier keeps this set apart from any unqualified RcOption set.
            final Multibinder<RcOption> rcOptionsSetBinder = Multibinder.newSetBinder(binder, RcOption.class, RcOptions.class);

            // Multibinder iterates in binding order, so the set yields options in this order.
            final RcOption[] options = {
                    RcOption.ACCEPTREDIRECTS,
                    RcOption.BITFIELDS,
                    RcOption.CHAT,
                    RcOption.CONNECTMSGS,
                    RcOption.FILEXFER,
                    RcOption.JPEG,
                    RcOption.LZFONLY,
                    RcOption.MONITOREX,
                    RcOption.MOUSEWHEEL,
                    RcOption.MSGBOX,
                    RcOption.NOBACKBUFFER,
                    RcOption.NOVISUALEFFECTS,
                    RcOption.PRINTERFONTS,
                    RcOption.PROGRESSIVECHAN,
                    RcOption.QUALITYCTRL,
                    RcOption.QUALITYDIALUP,
                    RcOption.QUALITYSCALE,
                    RcOption.SMALLINITPACKET,
                    RcOption.STRREQSCREEN,
                    RcOption.WANTMOVES,
                    RcOption.WANTMOVESBB,
                    RcOption.DEVICETEXT
            };
            // Multibinder rejects duplicate elements, so listing an option twice fails injector
            // creation.
            for (final RcOption option : options) {
                rcOptionsSetBinder.addBinding().toInstance(option);
            }
        }
    }

}
