/*
 * Labels the active network for the injected context. It returns "Wifi" for Wi-Fi and the Android
 * subtype name for other networks. It returns "N/A" when there is no active network, the
 * network-state permission is missing or the lookup throws.
 */
package com.mivilin.rescuesdk.internal.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

public class NetInfoImpl implements NetInfo {
    private final Context context;

    @Inject
    public NetInfoImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getNetworkType() {
        String result = "N/A";
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // Any non-Wi-Fi network, such as mobile data, reports getSubtypeName, which
                    // for mobile networks is the radio technology name.
                    result = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi" : activeNetwork.getSubtypeName();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
