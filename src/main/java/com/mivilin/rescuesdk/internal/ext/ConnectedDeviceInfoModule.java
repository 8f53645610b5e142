/*
 * Wires the device-info feature: it adds a chat channel item, flags "L1Dashboard" as enabled in
 * the FeatureMap map, installs ActionsModule for the per-action maps, and binds the supporting
 * collectors and services to their implementations. Two assisted-injection factories are generated
 * for ChatActionTask and ChatActionMessageDispatcher.
 */
package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.internal.chat.ChatChannels;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfoImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionChannelItem;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionLegacyFactory;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionMessageDispatcher;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionTask;
import com.mivilin.rescuesdk.internal.deviceinfo.NoOpChatActionLegacyFactory;
import com.mivilin.rescuesdk.internal.deviceinfo.battery.BatteryInfoService;
import com.mivilin.rescuesdk.internal.deviceinfo.battery.BatteryInfoServiceImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.deviceid.DeviceIdProvider;
import com.mivilin.rescuesdk.internal.deviceinfo.deviceid.DeviceIdProviderImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.display.DisplaySettings;
import com.mivilin.rescuesdk.internal.deviceinfo.display.impl.DisplaySettingsImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.LineInfoService;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.LineInfoServiceImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.SignalService;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.SignalServiceImpl;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.StorageInfoCollector;
import com.mivilin.rescuesdk.internal.session.FeatureMap;

public class ConnectedDeviceInfoModule extends AbstractModule {

    @Override
    protected void configure() {
        // Adds to the ChatChannels-qualified VChannelItem set; other modules can add items to the
        // same set, and this binding only contributes one element.
        Multibinder.newSetBinder(binder(), VChannelItem.class, ChatChannels.class)
        		.addBinding().to(ChatActionChannelItem.class);

        // Creating a MapBinder with the same key type, value type and annotation as
        // ActionsModule's features returns the same merged map, so this key joins the "ACTION."
        // entries.
        MapBinder.newMapBinder(binder(), String.class, String.class, FeatureMap.class)
                .addBinding("L1Dashboard").toInstance("enabled");

        install(new ActionsModule());
        bind(BatteryInfoService.class).to(BatteryInfoServiceImpl.class);
        bind(BasicDeviceInfo.class).to(BasicDeviceInfoImpl.class);
        bind(DeviceIdProvider.class).to(DeviceIdProviderImpl.class);
        // FactoryModuleBuilder creates the implementation of the Factory interface, joining the
        // caller's assisted arguments with injected dependencies to construct each ChatActionTask.
        install(new FactoryModuleBuilder().build(ChatActionTask.Factory.class));
        install(new FactoryModuleBuilder().build(ChatActionMessageDispatcher.Factory.class));
        bind(DisplaySettings.class).to(DisplaySettingsImpl.class);
        bind(LineInfoService.class).to(LineInfoServiceImpl.class);
        bind(SignalService.class).to(SignalServiceImpl.class);
        // Legacy chat actions resolve to a no-op factory in this configuration.
        bind(ChatActionLegacyFactory.class).to(NoOpChatActionLegacyFactory.class);
        // An untargetted binding that registers the concrete class up front, so Guice checks its
        // constructor dependencies when the injector is built rather than at first use.
        bind(StorageInfoCollector.class);
    }
    
}
