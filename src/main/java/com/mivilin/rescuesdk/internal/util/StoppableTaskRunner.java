/*
 * Runs a task at most once and lets any thread ask it to stop, firing stop callbacks after the
 * task finishes. run claims the single start under the lock, calls doTask, then marks the runner
 * stopped and runs the queued callbacks; stopWithCallback forwards requestStop to the task on the
 * first request only.
 */
package com.mivilin.rescuesdk.internal.util;

import java.util.ArrayList;
import java.util.List;

public class StoppableTaskRunner implements Runnable
{

    public interface Task
    {
        void doTask();

        void requestStop();
    }

    private List<Runnable> callbacksAfterStopped = new ArrayList<Runnable>();

    private boolean stopRequested;
    private boolean isStarted;
    private boolean isStopped;
    private final Task task;

    public StoppableTaskRunner(Task task)
    {
        this.task = task;
    }

    public synchronized void addStoppedCallback(Runnable callback)
    {
        callbacksAfterStopped.add(callback);
    }

    public final void stop()
    {
        stopWithCallback(null);
    }

    /**
     * If the task never started or has already finished, the callback runs here at once; otherwise
     * run invokes it after doTask returns, so it runs once either way.
     */
    public final void stopWithCallback(Runnable callback)
    {
        boolean stopRequested;
        boolean isStarted;
        boolean isStopped;

        synchronized (this)
        {
            stopRequested = this.stopRequested;
            isStarted = this.isStarted;
            isStopped = this.isStopped;
            this.stopRequested = true;

            if (callback != null)
            {
                callbacksAfterStopped.add(callback);
            }
        }

        // requestStop and doTask run outside the lock, so other threads can call stop or add
        // callbacks meanwhile.
        if (!stopRequested)
        {
            task.requestStop();
        }

        if (!isStarted || isStopped)
        {
            if (callback != null)
            {
                callback.run();
            }
        }
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            // A stop before start cancels the run entirely, and a second run call returns without
            // repeating the task.
            if (stopRequested || isStarted)
            {
                return;
            }

            isStarted = true;
        }

        task.doTask();

        List<Runnable> stoppedCallbacks = new ArrayList<Runnable>();

        synchronized (this)
        {
            isStopped = true;
            stoppedCallbacks.addAll(callbacksAfterStopped);
        }

        for (Runnable r : stoppedCallbacks)
        {
            r.run();
        }
    }
}
