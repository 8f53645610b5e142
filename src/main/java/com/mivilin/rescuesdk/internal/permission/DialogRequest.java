package com.mivilin.rescuesdk.internal.permission;

import android.content.Context;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.session.UiThread;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public interface DialogRequest {

    void start();

    /**
     * True when the request completed without showing UI. The queue then drops it instead of
     * enqueuing it.
     */
    boolean handleIfNoUiNeeded();

    /**
     * Matching requests are grouped so that one dialog serves them all.
     */
    boolean isMatching(DialogRequest other);

    interface Factory {

        boolean canHandle(Set<String> permissions);

        DialogRequest create(Context context, EventDispatcher bus, @UiThread Executor uiExecutor,
                             List<String> permissions, RuntimePermissionListener listener, FinishedListener queue);

    }

    interface FinishedListener {

        void onRequestFinished(DialogRequest finishedRequest);

    }

}
