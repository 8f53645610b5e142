/*
 * Runs a standard Android runtime permission request as a DialogRequest. handleIfNoUiNeeded first
 * drops permissions that are already granted and answers true at once if none remain. Otherwise
 * start registers the object on the event bus and dispatches an ActivityNeededEvent carrying
 * REQUEST_CODE. When an ActivityCreatedEvent with that code arrives, the activity either shows a
 * consent step first (if it implements ConsentHandler) or requests the permissions directly. The
 * RequestPermissionResultEvent then gives the listener one boolean, after which the object leaves
 * the bus and notifies the FinishedListener.
 */
package com.mivilin.rescuesdk.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.event.RequestPermissionResultEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityCreatedEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityNeededEvent;
import com.mivilin.rescuesdk.internal.session.UiThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class RuntimePermissionRequest implements DialogRequest {

    private final Context context;
    private final RuntimePermissionListener listener;
    private final EventDispatcher bus;
    private final FinishedListener finishedListener;
    /**
     * Not final because removeAlreadyGrantedPermissions replaces it with the filtered list, so
     * getPermissions and isMatching see the filtered list once handleIfNoUiNeeded has run.
     */
    private List<String> permissionsToRequest;

    /**
     * Masking with 0xffff keeps the low 16 bits, so the code always lies between 0 and 65535 and
     * never equals the -1 default used when reading the extra; for example a hash of 0x12345678
     * gives 0x5678.
     */
    public static final int REQUEST_CODE = (RuntimePermissionRequest.class.hashCode() & 0xffff);
    public static final String ARG_REQUESTCODE = "ARG_REQUESTCODE";

    public RuntimePermissionRequest(Context context,
                                    EventDispatcher bus,
                                    List<String> permissionsToRequest,
                                    RuntimePermissionListener listener,
                                    FinishedListener finishedListener) {
        this.context = context;
        this.bus = bus;
        this.listener = listener;
        this.finishedListener = finishedListener;
        this.permissionsToRequest = permissionsToRequest;
    }

    public List<String> getPermissions() {
        return permissionsToRequest;
    }

    /**
     * Builds a new list instead of removing in place, so the list passed to the constructor is
     * left untouched; the check uses this process's pid and uid, and the remaining permissions
     * keep their order.
     */
    private void removeAlreadyGrantedPermissions() {
        List<String> permissions = new ArrayList<>();

        for(String permission : permissionsToRequest) {
            if(context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        permissionsToRequest = permissions;
    }

    @Override
    public boolean handleIfNoUiNeeded() {
        removeAlreadyGrantedPermissions();

        if (permissionsToRequest.isEmpty()) {
            listener.onResult(true);
            return true;
        }

        return false;
    }

    @Override
    public void start() {
        // Registering before dispatching puts the subscriber on the bus before any
        // ActivityCreatedEvent for this code can be sent back.
        bus.add(this);
        bus.dispatch(new ActivityNeededEvent(REQUEST_CODE));
    }

    @Override
    public boolean isMatching(DialogRequest other) {
        if(!(other instanceof RuntimePermissionRequest))
            return false;

        RuntimePermissionRequest request = (RuntimePermissionRequest)other;
        // List equality is order-sensitive, so [A, B] and [B, A] do not match.
        return permissionsToRequest.equals(request.getPermissions());
    }

    @Subscribe
    public void onActivityCreated(final ActivityCreatedEvent event) {
        // -1 stands for a missing extra, and because REQUEST_CODE is never negative, an activity
        // started without this extra is ignored.
        int requestCode = event.getIntent().getIntExtra(ARG_REQUESTCODE, -1);
        if (requestCode != REQUEST_CODE)
            return;

        final String[] permissions = permissionsToRequest.toArray(new String[0]);

        if(event.getActivity() instanceof ConsentHandler) {
            ConsentHandler handler = (ConsentHandler)event.getActivity();
            handler.showConsent(permissions, new ConsentHandlerCallback() {
                @Override
                public void accepted() {
                    event.getActivity().requestPermissions(permissions, REQUEST_CODE);
                }

                @Override
                public void denied() {
                    // On refusal the request ends here with false, unregistering and finishing
                    // just as the permission-result path does, and no system permission dialog is
                    // shown.
                    listener.onResult(false);
                    bus.remove(RuntimePermissionRequest.this);
                    finishedListener.onRequestFinished(RuntimePermissionRequest.this);
                }
            });
        } else {
            event.getActivity().requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Subscribe
    public void onRequestPermissionResult(final RequestPermissionResultEvent event) {
        // The per-permission results collapse into one boolean through areResultsGranted, so
        // [GRANTED, DENIED] gives false; the bus registration is then dropped before the finished
        // notification.
        int[] grantResults = event.getGrantResults();
        listener.onResult(areResultsGranted(grantResults));
        bus.remove(this);
        finishedListener.onRequestFinished(this);
    }

    /**
     * Any single denial fails the whole request; an empty array counts as denied.
     */
    private boolean areResultsGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;

        for (int grantResult : grantResults)
            if (grantResult == PackageManager.PERMISSION_DENIED)
                return false;

        return true;
    }

    public interface ConsentHandlerCallback {
        void accepted();

        void denied();
    }

    public interface ConsentHandler {
        void showConsent(final String[] permissions, ConsentHandlerCallback callback);
    }

    public static class Factory implements DialogRequest.Factory {

        @Override
        public DialogRequest create(Context context,
                                    EventDispatcher bus,
                                    @UiThread Executor executor,
                                    List<String> permissionsToRequest,
                                    RuntimePermissionListener listener,
                                    FinishedListener finishedListener) {
            return new RuntimePermissionRequest(context, bus, permissionsToRequest, listener, finishedListener);
        }

        @Override
        public boolean canHandle(Set<String> permissions) {
            // Accepts any set of permissions; the UI executor passed to create is not used by this
            // request type.
            return true;
        }
    }
}
