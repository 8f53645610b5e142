/*
 * Registers the device-info chat actions with Guice by filling four string-keyed maps: the
 * action's data service, the event type used when it is requested, the event type used when it is
 * sent, and an enabled flag in the shared FeatureMap-annotated map. configure() first creates the
 * four MapBinders, then installs eight inner modules, each adding one entry per map under its own
 * key. The inner modules are non-static and read the outer fields, so map creation must come
 * before installation. Keys must stay unique within each map, since MapBinder rejects a duplicate
 * key unless duplicates are permitted.
 */
package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.battery.BatteryInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.battery.BatteryInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.memory.MemoryInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.memory.MemoryInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork.MobileNetworkInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork.MobileNetworkInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork.TelephonyInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork.TelephonyInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.os.OsInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.os.OsInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.storage.StorageInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.storage.StorageInfoSentEvent;
import com.mivilin.rescuesdk.api.deviceinfo.system.SystemInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.system.SystemInfoSentEvent;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.battery.BatteryInfoAction;
import com.mivilin.rescuesdk.internal.deviceinfo.battery.L1BatteryAction;
import com.mivilin.rescuesdk.internal.deviceinfo.memory.MemInfoAction;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.L1MobileNetworkAction;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.LineInfoAction;
import com.mivilin.rescuesdk.internal.deviceinfo.os.OsInfoAction;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.StorageAction;
import com.mivilin.rescuesdk.internal.deviceinfo.system.L1SystemAction;
import com.mivilin.rescuesdk.internal.session.FeatureMap;

public class ActionsModule extends AbstractModule {
    /**
     * Action key to the service that gathers that action's data; set in configure() and read by
     * every inner module.
     */
    MapBinder<String, ChatActionDataService> services;
    /**
     * Action key to the event type for a request; several keys may map to the same event class.
     */
    MapBinder<String, DeviceInfoRequestedEvent> startedEvents;
    /**
     * Action key to the event type for a sent result, kept in step with startedEvents key by key.
     */
    MapBinder<String, DeviceInfoSentEvent> completedEvents;
    MapBinder<String, String> features;

    @Override
    public void configure() {
        // These assignments must run before the install calls below, because each inner module's
        // configure() reads these fields and would hit null otherwise.
        services = MapBinder.newMapBinder(binder(), String.class, ChatActionDataService.class);
        startedEvents = MapBinder.newMapBinder(binder(), String.class, DeviceInfoRequestedEvent.class);
        completedEvents = MapBinder.newMapBinder(binder(), String.class, DeviceInfoSentEvent.class);
        // Qualified with FeatureMap, so Guice merges these entries with any other contributions to
        // the same annotated String-to-String map, such as the "L1Dashboard" entry added in
        // ConnectedDeviceInfoModule.
        features = MapBinder.newMapBinder(binder(), String.class, String.class, FeatureMap.class);

        // Each install runs the inner module's configure() against this binder, adding its entries
        // to the maps created above.
        install(new BatteryModule());
        install(new L1BatteryModule());
        install(new LineInfoActionModule());
        install(new L1SystemActionModule());
        install(new MemInfoActionModule());
        install(new OsInfoActionModule());
        install(new StorageActionModule());
        install(new L1MobileNetworkActionModule());
    }

    /**
     * Each inner module binds one key in services, startedEvents and completedEvents, plus one
     * "ACTION."-prefixed feature key.
     */
    private class BatteryModule extends AbstractModule {

        @Override
        protected void configure() {
            // The same lowercase key must be used in all three action maps so that a lookup by key
            // finds the service and both event types together.
            services.addBinding("batteryinfo").to(BatteryInfoAction.class);
            startedEvents.addBinding("batteryinfo").to(BatteryInfoRequestedEvent.class);
            completedEvents.addBinding("batteryinfo").to(BatteryInfoSentEvent.class);
            // Feature keys use a separate "ACTION.Name" form, not the action map key, so they
            // cannot collide with those keys.
            features.addBinding("ACTION.BatteryInfo").toInstance("enabled");
        }
    }

    private class L1BatteryModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("l1battery").to(L1BatteryAction.class);
            // Shares the battery request and sent event types with "batteryinfo"; only the service
            // differs.
            startedEvents.addBinding("l1battery").to(BatteryInfoRequestedEvent.class);
            completedEvents.addBinding("l1battery").to(BatteryInfoSentEvent.class);
            features.addBinding("ACTION.L1Battery").toInstance("enabled");
        }
    }

    private class LineInfoActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("lineinfo").to(LineInfoAction.class);
            // Pairs the "lineinfo" key with the telephony event types, not with an event class of
            // the same name.
            startedEvents.addBinding("lineinfo").to(TelephonyInfoRequestedEvent.class);
            completedEvents.addBinding("lineinfo").to(TelephonyInfoSentEvent.class);
            features.addBinding("ACTION.LineInfo").toInstance("enabled");
        }
    }

    private class L1SystemActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("l1system").to(L1SystemAction.class);
            startedEvents.addBinding("l1system").to(SystemInfoRequestedEvent.class);
            completedEvents.addBinding("l1system").to(SystemInfoSentEvent.class);
            features.addBinding("ACTION.L1System").toInstance("enabled");
        }
    }

    private class MemInfoActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("meminfo").to(MemInfoAction.class);
            startedEvents.addBinding("meminfo").to(MemoryInfoRequestedEvent.class);
            completedEvents.addBinding("meminfo").to(MemoryInfoSentEvent.class);
            features.addBinding("ACTION.MemInfo").toInstance("enabled");
        }
    }

    private class OsInfoActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("osinfo").to(OsInfoAction.class);
            startedEvents.addBinding("osinfo").to(OsInfoRequestedEvent.class);
            completedEvents.addBinding("osinfo").to(OsInfoSentEvent.class);
            // Note the "OSInfo" capitalisation, which differs from the "osinfo" action key;
            // anything that reads the feature map must match it exactly.
            features.addBinding("ACTION.OSInfo").toInstance("enabled");
        }
    }

    private class StorageActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("storage").to(StorageAction.class);
            startedEvents.addBinding("storage").to(StorageInfoRequestedEvent.class);
            completedEvents.addBinding("storage").to(StorageInfoSentEvent.class);
            features.addBinding("ACTION.Storage").toInstance("enabled");
        }
    }

    private class L1MobileNetworkActionModule extends AbstractModule {

        @Override
        protected void configure() {
            services.addBinding("l1mobilenetwork").to(L1MobileNetworkAction.class);
            // Mobile-network events go with the "l1mobilenetwork" key, separate from the telephony
            // events that "lineinfo" uses.
            startedEvents.addBinding("l1mobilenetwork").to(MobileNetworkInfoRequestedEvent.class);
            completedEvents.addBinding("l1mobilenetwork").to(MobileNetworkInfoSentEvent.class);
            features.addBinding("ACTION.L1MobileNetwork").toInstance("enabled");
        }
    }
}
