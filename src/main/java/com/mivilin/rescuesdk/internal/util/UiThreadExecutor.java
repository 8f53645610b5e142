package com.mivilin.rescuesdk.internal.util;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

/**
 * Runs each command on the main thread, in submission order, after the caller returns.
 */
public class UiThreadExecutor implements Executor {

    private final Handler handler;

    @Inject
    public UiThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
