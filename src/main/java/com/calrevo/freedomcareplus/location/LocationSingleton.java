package com.calrevo.freedomcareplus.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Hands out a current location. A recent last known fix is returned at once; otherwise the call
 * returns null, asks the provider for a new fix and passes it to the callback when it arrives
 * (or the best last known fix, possibly null, once LOCATION_TIMEOUT_MS has passed).
 */
public class LocationSingleton {

    private static final String TAG = "LocationSingleton";

    // a last known fix younger than this is returned directly
    private static final long MAX_FIX_AGE_MS = 2 * 60 * 1000L;
    // how long to wait for a new fix before giving up
    private static final long LOCATION_TIMEOUT_MS = 30 * 1000L;

    /**
     * Receives the location when getUpdatedLocation could not return one right away.
     */
    public interface LocationCallback {
        void onLocationAvailable(Location location);
    }

    private static LocationSingleton instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private PendingRequest mPending;

    private LocationSingleton() {
    }

    public static synchronized LocationSingleton getInstance() {
        if (instance == null) {
            instance = new LocationSingleton();
        }
        return instance;
    }

    /**
     * Returns a fix no older than MAX_FIX_AGE_MS, or null. With null the callback is called later
     * exactly once. A new call replaces a request still waiting.
     *
     * @param highAccuracy use the GPS provider when it is enabled (else the network provider)
     */
    public synchronized Location getUpdatedLocation(Context context, LocationCallback callback, boolean highAccuracy) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        Location last = LocationUtils.getLocation(appContext);
        if (last != null && isFresh(last)) {
            return last;
        }

        cancelPending();
        String provider = chooseProvider(highAccuracy);
        PendingRequest request = new PendingRequest(appContext, callback);
        mPending = request;
        if (provider == null) {
            Log.e(TAG, "No location provider enabled");
            mHandler.post(request.timeout);
            return null;
        }
        try {
            mLocationManager.requestLocationUpdates(provider, 0L, 0f, request, Looper.getMainLooper());
            mHandler.postDelayed(request.timeout, LOCATION_TIMEOUT_MS);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Cannot request location updates: " + e.getMessage());
            mHandler.post(request.timeout);
        }
        return null;
    }

    private boolean isFresh(Location location) {
        long ageNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return location.getElapsedRealtimeNanos() > 0 && ageNanos >= 0 && ageNanos / 1000000L <= MAX_FIX_AGE_MS;
    }

    private String chooseProvider(boolean highAccuracy) {
        if (mLocationManager == null) {
            return null;
        }
        boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && (highAccuracy || !network)) {
            return LocationManager.GPS_PROVIDER;
        }
        return network ? LocationManager.NETWORK_PROVIDER : null;
    }

    private synchronized void cancelPending() {
        if (mPending != null) {
            mPending.stop();
            mPending = null;
        }
    }

    /**
     * Finishes the request once: stops the updates and calls back with the given location.
     */
    private synchronized void finish(PendingRequest request, Location location) {
        if (request.done) {
            return;
        }
        request.stop();
        if (mPending == request) {
            mPending = null;
        }
        if (request.callback != null) {
            request.callback.onLocationAvailable(location);
        }
    }

    /**
     * One outstanding request: its listener and its timeout.
     */
    private class PendingRequest implements LocationListener {
        final Context context;
        final LocationCallback callback;
        boolean done;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // no new fix in time: hand on the best one known, which may be null
                finish(PendingRequest.this, LocationUtils.getLocation(context));
            }
        };

        PendingRequest(Context context, LocationCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        void stop() {
            done = true;
            mHandler.removeCallbacks(timeout);
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(this, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
