package com.calrevo.freedomcareplus.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.calrevo.freedomcareplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Static helpers around the platform LocationManager: provider state, the last known fix and
 * distances in feet.
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    // 1 meter = 3.28084 feet
    private static final double FEET_PER_METER = 3.28084;

    /**
     * High accuracy means location is on with the GPS provider enabled.
     */
    public static boolean isLocationHighAccuracy(Context context) {
        LocationManager lm = getLocationManager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager lm = getLocationManager(context);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Asks the user to turn on high accuracy location; the positive button opens the system
     * location settings.
     */
    public static void showLocationSettingsDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialAlertDialogBuilder(activity, R.style.DialogTheme)
                .setTitle(R.string.location_settings_title)
                .setMessage(R.string.location_settings_msg)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot open the location settings: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Returns the newest last known fix of the GPS, network and passive providers, or null when
     * there is none (or the location permission is missing).
     */
    public static Location getLocation(Context context) {
        LocationManager lm = getLocationManager(context);
        if (lm == null) {
            return null;
        }
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "No last location from " + provider + ": " + e.getMessage());
            }
        }
        return best;
    }

    /**
     * Distance in feet between the given coordinates and the location. A null location gives -1,
     * the value callers use for an unknown distance.
     */
    public static double calcDistanceInFeet(double lat, double lon, Location location) {
        if (location == null) {
            return -1;
        }
        float[] results = new float[1];
        Location.distanceBetween(lat, lon, location.getLatitude(), location.getLongitude(), results);
        return results[0] * FEET_PER_METER;
    }

    private static LocationManager getLocationManager(Context context) {
        if (context == null) {
            return null;
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
