package com.mivilin.rescuesdk.internal.permission;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.session.UiThread;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

@Singleton
public class RuntimePermissionDialogRequestHandler implements PermissionHandler {

    private final Context context;

    private final EventDispatcher bus;

    private final Executor uiExecutor;

    private final DialogRequestQueue queue;

    private final DialogRequest.Factory[] requestFactories;

    @Inject
    public RuntimePermissionDialogRequestHandler(final Context context, final EventDispatcher bus,
                                                 @UiThread final Executor uiExecutor, final DialogRequestQueue queue) {
        this.context = context;
        this.bus = bus;
        this.uiExecutor = uiExecutor;
        this.queue = queue;
        // Order matters because the first factory that accepts the set wins. Special permissions
        // are checked before ordinary runtime ones.
        this.requestFactories = new DialogRequest.Factory[]{
                new SpecialPermissionRequest.Factory(context),
                new RuntimePermissionRequest.Factory(),
        };
    }

    @Override
    public void requestPermissions(final RuntimePermissionListener listener, final List<String> permissions) {
        // Before API 23, permissions are granted at install, so report success at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onResult(true);
            return;
        }

        // A set is used for canHandle. The original list, with its order and duplicates, goes to
        // the request.
        final Set<String> permissionSet = new HashSet<>(permissions);
        // If no factory accepts the set, the listener is never called.
        for (final DialogRequest.Factory factory : requestFactories) {
            if (factory.canHandle(permissionSet)) {
                final DialogRequest request = factory.create(context, bus, uiExecutor, permissions, listener, queue);
                queue.handleNowOrAddToQueue(request);
                return;
            }
        }
    }


    @Override
    public boolean canObtainPermissions(final List<String> permissions) {
        return true;
    }

}
