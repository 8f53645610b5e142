/*
 * Requests a permission that Android grants through a system settings screen rather than a runtime
 * dialog, one permission per request. handleIfNoUiNeeded asks a PermissionGrantResultProvider
 * whether it is already granted; otherwise start registers on the event bus and dispatches an
 * ActivityNeededEvent with REQUEST_CODE. When the matching activity is created, it launches the
 * settings screen for this package. When that screen returns, or cannot be opened, the request
 * leaves the bus and, through the UI executor, checks the grant state again and reports it to the
 * listener and the FinishedListener. The Factory picks the settings action and grant check for
 * each of the two supported permissions.
 */
package com.mivilin.rescuesdk.internal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.common.collect.Sets;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.permission.event.ActivityCreatedEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityNeededEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityResultEvent;
import com.mivilin.rescuesdk.internal.session.UiThread;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_SETTINGS;
import static android.os.Build.VERSION.SDK_INT;
import static android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
import static android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS;

/**
 * SPECIAL CASE: Requesting permission that configured in Manifest as normal permission but user have to grant them in Settings menu.
 * This is how Android handles:
 * - android.permission.WRITE_SETTINGS
 * - android.permission.SYSTEM_ALERT_WINDOW
 **/
public class SpecialPermissionRequest implements DialogRequest {

    /**
     * Same masking as in RuntimePermissionRequest, giving a value from 0 to 65535; both classes
     * read the same ARG_REQUESTCODE key, so only this value tells their activities apart.
     */
    public static final int REQUEST_CODE = (SpecialPermissionRequest.class.hashCode() & 0xffff);
    public static final String ARG_REQUESTCODE = "ARG_REQUESTCODE";

    private final String permissionToRequest;
    /**
     * Intent action of the settings screen where the user toggles the permission, chosen by
     * Factory from SETTINGS_ACTION_BY_PERMISSION_NAME.
     */
    private final String permissionSetterAction;

    private final PermissionGrantResultProvider permissionGrantResultProvider;
    private final RuntimePermissionListener listener;
    private final FinishedListener finishedListener;

    private final EventDispatcher bus;
    private final Executor ui;

    private final Context context;

    public SpecialPermissionRequest(Context context, EventDispatcher bus, @UiThread Executor ui, String permissionToRequest, String permissionSetterAction, PermissionGrantResultProvider permissionGrantResultProvider, RuntimePermissionListener listener, FinishedListener finishedListener) {
        this.context = context;
        this.bus = bus;
        this.ui = ui;
        this.permissionToRequest = permissionToRequest;
        this.permissionSetterAction = permissionSetterAction;
        this.permissionGrantResultProvider = permissionGrantResultProvider;
        this.listener = listener;
        this.finishedListener = finishedListener;
    }

    public String getPermissions() {
        return permissionToRequest;
    }

    private boolean alreadyGranted() {
        return permissionGrantResultProvider.isGranted(permissionToRequest);
    }

    @Override
    public boolean handleIfNoUiNeeded() {
        if (alreadyGranted()) {
            listener.onResult(true);
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        // With an empty permission name nothing is registered or dispatched, and neither listener
        // is called.
        if (permissionToRequest.isEmpty())
            return;
        bus.add(this);
        bus.dispatch(new ActivityNeededEvent(REQUEST_CODE));
    }

    @Subscribe
    public void onActivityCreated(ActivityCreatedEvent event) {
        int requestCode = event.getIntent().getIntExtra(ARG_REQUESTCODE, -1);
        if (requestCode != REQUEST_CODE)
            return;

        startSettingsActivityForResult(event.getActivity());
    }

    private void startSettingsActivityForResult(Activity activity) {
        Intent i = new Intent(permissionSetterAction);
        // The package: URI points the settings screen at this app's own entry, built as "package:"
        // followed by the app's package name.
        i.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            activity.startActivityForResult(i, REQUEST_CODE);
        } catch (Exception e) {
            // The settings screen could not be opened, so the current grant state is reported.
            bus.remove(this);
            ui.execute(() -> onResultAvailable(alreadyGranted()));
        }
    }

    @Subscribe
    public void onActivityResultEvent(final ActivityResultEvent event) {
        if (event.getRequestCode() != REQUEST_CODE)
            return;

        bus.remove(this);

        // The activity result code is not consulted; the grant state is read again from the
        // provider, and that value is what the listener receives.
        ui.execute(() -> onResultAvailable(alreadyGranted()));
    }

    private void onResultAvailable(boolean granted) {
        listener.onResult(granted);
        finishedListener.onRequestFinished(this);
    }

    @Override
    public boolean isMatching(DialogRequest other) {
        if (!(other instanceof SpecialPermissionRequest))
            return false;

        SpecialPermissionRequest request = (SpecialPermissionRequest) other;
        // Two special requests match when they name the same single permission.
        return permissionToRequest.equals(request.getPermissions());
    }

    public static class Factory implements DialogRequest.Factory {

        /**
         * android.permission.WRITE_SETTINGS
         * android.permission.SYSTEM_ALERT_WINDOW
         */

        private static final Set<String> SPECIAL_PERMISSIONS = new HashSet<>();

        static {
            SPECIAL_PERMISSIONS.add(WRITE_SETTINGS);
            SPECIAL_PERMISSIONS.add(SYSTEM_ALERT_WINDOW);
        }

        private static final Map<String, String> SETTINGS_ACTION_BY_PERMISSION_NAME = new HashMap<>();

        static {
            SETTINGS_ACTION_BY_PERMISSION_NAME.put(WRITE_SETTINGS, ACTION_MANAGE_WRITE_SETTINGS);
            SETTINGS_ACTION_BY_PERMISSION_NAME.put(SYSTEM_ALERT_WINDOW, ACTION_MANAGE_OVERLAY_PERMISSION);
        }

        private final Context context;
        private final Map<String, PermissionGrantResultProvider> resultProviderByPermissionName = new HashMap<>();

        public Factory(Context context) {
            // Each grant check reports true below API 23 (M); from M on it asks the system through
            // Settings.System.canWrite or Settings.canDrawOverlays.
            resultProviderByPermissionName.put(WRITE_SETTINGS, new PermissionGrantResultProvider() {
                @Override
                public boolean isGranted(String permission) {
                    if (SDK_INT < Build.VERSION_CODES.M)
                        return true;
                    return Settings.System.canWrite(Factory.this.context);
                }
            });
            resultProviderByPermissionName.put(SYSTEM_ALERT_WINDOW, new PermissionGrantResultProvider() {
                @Override
                public boolean isGranted(String permission) {
                    if (SDK_INT < Build.VERSION_CODES.M)
                        return true;
                    return Settings.canDrawOverlays(Factory.this.context);
                }
            });
            // context is assigned after the providers are built; they read Factory.this.context
            // only when isGranted runs, which is after the constructor has finished.
            this.context = context;
        }

        @Override
        public boolean canHandle(Set<String> set) {
            // Any overlap with the special set makes this factory responsible: {WRITE_SETTINGS}
            // returns true, {CAMERA} returns false, and {WRITE_SETTINGS, CAMERA} throws because
            // mixing is rejected.
            if (!Sets.intersection(set, SPECIAL_PERMISSIONS).isEmpty()) {
                if (set.size() > 1)
                    throw new RuntimeException("Requesting special permissions with other permissions is not implemented yet in Rescue permission dialog handler. Requested permissions: " + Arrays.toString(set.toArray()));
                return true;
            }
            return false;
        }

        @Override
        public DialogRequest create(Context context, EventDispatcher bus, @UiThread Executor executor, List<String> permissionsToRequest, RuntimePermissionListener listener, FinishedListener finishedListener) {
            // Only the first permission is used, relying on canHandle having allowed a
            // single-element set; a permission outside the two maps would give a null action and a
            // null provider.
            final String permissionToRequest = permissionsToRequest.get(0);
            String action = SETTINGS_ACTION_BY_PERMISSION_NAME.get(permissionToRequest);
            PermissionGrantResultProvider permissionGrantResultProvider = resultProviderByPermissionName.get(permissionToRequest);
            return new SpecialPermissionRequest(context, bus, executor, permissionToRequest, action, permissionGrantResultProvider, listener, finishedListener);
        }

    }

    public interface PermissionGrantResultProvider {
        boolean isGranted(String permission);
    }

}
