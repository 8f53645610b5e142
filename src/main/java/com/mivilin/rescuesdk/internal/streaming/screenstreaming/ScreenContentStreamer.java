package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.comm.RcOption;
import com.mivilin.rescuesdk.internal.util.StoppableTaskRunner;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs the sender loop on the injected executor through a StoppableTaskRunner. Pause and resume go
 * straight to the loop.
 */
public class ScreenContentStreamer extends ContentStreamerBase {

    private final Executor executor;
    private final TransmissionControlledSenderLoop loop;
    private final StoppableTaskRunner senderTask;
    private final ScreenshotProvider screen;

    @Inject
    public ScreenContentStreamer(Executor executor,
                                 TransmissionControlledSenderLoop loop,
                                 ScreenshotProvider screen) {
        this.executor = executor;
        this.loop = loop;
        this.screen = screen;
        this.senderTask = new StoppableTaskRunner(loop);
    }

    @Override
    public synchronized void start(Set<RcOption> rcOptions) {
        // Each call submits the same runner to the executor again.
        executor.execute(senderTask);
    }

    @Override
    public synchronized void pause() {
        loop.pause();
    }

    @Override
    public synchronized void resume() {
        loop.resume();
    }

    @Override
    public void setOnInterruptedListener(OnInterruptedListener onInterruptedListener) {
        loop.setOnInterruptedListener(onInterruptedListener);
    }

    @Override
    public void stop() {
        // loop.destroy is passed as the runner's stop callback instead of being called here.
        senderTask.stopWithCallback(loop::destroy);
    }

    @Override
    public boolean shouldReportBackgroundState() {
        return screen.shouldReportBackgroundState();
    }
}
