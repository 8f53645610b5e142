/*
 * Builds the string-to-string @FeatureMap of session parameters from MapBinder contributions.
 * Fixed entries come from configure and the OS module, and @ProvidesIntoMap methods in nested
 * modules read device virtualization, OS, device and network info. Every contribution uses the
 * same key, value and annotation types, so Guice merges them into one map. The
 * @FeatureMapWithDisabledUnsupportedFeatures map is derived from it through
 * MissingKeyDisablerSessionParameterMapEnricher, and a @DisabledValue constant and the
 * @AvailableFeatureSet are bound alongside.
 */
package com.mivilin.rescuesdk.internal.session;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.MultibindingsScanner;
import com.google.inject.multibindings.ProvidesIntoMap;
import com.google.inject.multibindings.StringMapKey;
import com.mivilin.rescuesdk.internal.app.DefaultDeviceVirtualization;
import com.mivilin.rescuesdk.internal.app.DeviceVirtualization;
import com.mivilin.rescuesdk.internal.app.NetInfo;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.comm.RescueTypes;
import com.mivilin.rescuesdk.internal.util.OsVersionArrayUtil;

import java.util.Map;
import java.util.Set;

public class DefaultSessionParamsMapModule extends AbstractModule {

    @Override
    public void configure() {
        install(MultibindingsScanner.asModule());
        // Guice's MapBinder rejects a key contributed twice unless duplicates are permitted, which
        // this binder does not do, so each key must be unique across all of these modules.
        final MapBinder<String, String> featureMapBinder = MapBinder.newMapBinder(binder(), String.class, String.class, FeatureMap.class);
        featureMapBinder.addBinding("Mode").toInstance("Standalone");
        featureMapBinder.addBinding("User").toInstance("Admin");
        featureMapBinder.addBinding("ManualChat").toInstance("enabled");
        bindConstant().annotatedWith(DisabledValue.class).to("disabled");

        install(new OsInfoMapModule());
        install(new OsVersionMapModule());
        install(new DeviceInfoMapModule());
        install(new NetworkInfoMapModule());
    }

    /**
     * Singleton, so RescueTypes.requiredFeatureSet is called once per injector and the same set is
     * shared.
     */
    @Provides
    @Singleton
    @AvailableFeatureSet
    protected Set<String> provideAvailableFeatureMap() {
        return RescueTypes.requiredFeatureSet();
    }

    @Provides
    @FeatureMapWithDisabledUnsupportedFeatures
    protected Map<String, String> provideEnrichedSessionParameterMap(final MissingKeyDisablerSessionParameterMapEnricher mapEnricher, final @FeatureMap Map<String, String> existingFeatureMap) {
        return mapEnricher.newEnrichedMap(existingFeatureMap);
    }

    /**
     * Inner class instantiated in configure; alongside its two fixed OS entries, it binds
     * DeviceVirtualization so that provideDeviceType can be injected.
     */
    private class OsInfoMapModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(DeviceVirtualization.class).to(DefaultDeviceVirtualization.class);
            final MapBinder<String, String> featureMapBinder = MapBinder.newMapBinder(binder(), String.class, String.class, FeatureMap.class);
            featureMapBinder.addBinding("OS").toInstance("Android");
            featureMapBinder.addBinding("OS.NAME").toInstance("Android");
        }

        @ProvidesIntoMap
        @StringMapKey("DeviceType")
        @FeatureMap
        protected String provideDeviceType(final DeviceVirtualization deviceVirtualization) {
            // Decimal string of the virtualization id, e.g. an id of 2 becomes "2".
            return Integer.toString(deviceVirtualization.getId());
        }
    }

    /**
     * Each version entry calls OsVersionArrayUtil.create again and reads one fixed index, 0
     * through 3, so the returned array must have at least four elements. OS.VER and OS.BUILDNUMBER
     * both carry the same build number.
     */
    private class OsVersionMapModule extends AbstractModule {
        @Override
        public void configure() {
        }

        @ProvidesIntoMap
        @StringMapKey("OSVerMajor")
        @FeatureMap
        protected String provideMajorVersion(final OsInfo osInfo) {
            return Integer.toString(getOSVersionAsArray(osInfo)[0]);
        }

        @ProvidesIntoMap
        @StringMapKey("OSVerMinor")
        @FeatureMap
        protected String provideMinorVersion(final OsInfo osInfo) {
            return Integer.toString(getOSVersionAsArray(osInfo)[1]);
        }

        @ProvidesIntoMap
        @StringMapKey("OSVerBuild")
        @FeatureMap
        protected String provideBuildVersion(final OsInfo osInfo) {
            return Integer.toString(getOSVersionAsArray(osInfo)[2]);
        }

        @ProvidesIntoMap
        @StringMapKey("OSVerBugFix")
        @FeatureMap
        protected String provideBugfixVersion(final OsInfo osInfo) {
            return Integer.toString(getOSVersionAsArray(osInfo)[3]);
        }

        @ProvidesIntoMap
        @StringMapKey("OS.VER")
        @FeatureMap
        protected String provideBuildNumber(final OsInfo osInfo) {
            return osInfo.getBuildNumber();
        }

        private int[] getOSVersionAsArray(final OsInfo osInfo) {
            return OsVersionArrayUtil.create(osInfo);
        }

        @ProvidesIntoMap
        @StringMapKey("OS.BASEBANDNUMBER")
        @FeatureMap
        protected String provideBaseband(final OsInfo osInfo) {
            final String radioVersion = osInfo.getRadioVersion();
            // A null radio version is reported as "unknown", so this key never maps to null.
            return radioVersion != null ? radioVersion : "unknown";
        }

        @ProvidesIntoMap
        @StringMapKey("OS.BUILDNUMBER")
        @FeatureMap
        protected String provideAndroidBuildNumber(final OsInfo osInfo) {
            return osInfo.getBuildNumber();
        }
    }

    private class DeviceInfoMapModule extends AbstractModule {
        @Override
        public void configure() {
        }

        @ProvidesIntoMap
        @StringMapKey("DEVICE.MANUFACTURER")
        @FeatureMap
        protected String provideManufacturer(final OsInfo osInfo) {
            return osInfo.getManufacturer();
        }

        @ProvidesIntoMap
        @StringMapKey("DEVICE.MODEL")
        @FeatureMap
        protected String provideModel(final OsInfo osInfo) {
            return osInfo.getDeviceModel();
        }
    }

    private class NetworkInfoMapModule extends AbstractModule {
        @Override
        protected void configure() {
        }

        /**
         * Supplies the ConnectionType entry from the network type reported by NetInfo.
         */
        @ProvidesIntoMap
        @StringMapKey("ConnectionType")
        @FeatureMap
        protected String provideModel(final NetInfo netInfo) {
            return netInfo.getNetworkType();
        }
    }
}
