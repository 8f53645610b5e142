/*
 * Runs a sending loop that, on each pass, waits while paused, then waits for an acknowledgement
 * from the Acker and runs the content sender once. Pause and resume swap the Condition the loop
 * waits on, under the shared lock: pause installs a real Condition from the lock, resume signals
 * it and puts back the NoOp object the constructor starts with. requestStop sets the stop flag,
 * wakes a paused loop and interrupts the Acker; the loop ends at its next flag check.
 */
package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.mivilin.rescuesdk.internal.streaming.comm.Acker;
import com.mivilin.rescuesdk.internal.util.NoOp;
import com.mivilin.rescuesdk.internal.util.StoppableTaskRunner;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class TransmissionControlledSenderLoop implements StoppableTaskRunner.Task {
    private final ScreenContentSenderTask contentSender;
    private final Acker acker;
    private final Lock lock;
    private boolean stopRequested;
    private Condition paused;

    public TransmissionControlledSenderLoop(final Acker acker, final ScreenContentSenderTask contentSender,
            final Lock lock) {
        this.acker = acker;
        this.contentSender = contentSender;
        this.lock = lock;
        this.paused = NoOp.forClass(Condition.class);
    }

    public void setOnInterruptedListener(final ContentStreamer.OnInterruptedListener onInterruptedListener) {
        contentSender.setOnInterruptedListener(onInterruptedListener);
    }

    private boolean isStopRequested() {
        return stopRequested;
    }

    public void pause() {
        lock.lock();
        paused = lock.newCondition();
        lock.unlock();
    }

    public void resume() {
        lock.lock();
        paused.signalAll();
        paused = NoOp.forClass(Condition.class);
        lock.unlock();
    }

    @Override
    public void requestStop() {
        lock.lock();
        stopRequested = true;
        paused.signalAll();
        lock.unlock();
        acker.interrupt();
    }

    @Override
    public void doTask() {
        while (!isStopRequested()) {
            lock.lock();
            // Rechecked under the lock: requestStop sets the flag and signals while holding the
            // same lock, so a stop arriving between the loop test and lock() is seen here instead
            // of the loop waiting on a fresh pause Condition.
            if (!isStopRequested()) {
                try {
                    paused.await();
                } catch (InterruptedException ignored) {
                    /**
                     * There is no recovery needed here, we should just stop
                     */
                } finally {
                    lock.unlock();
                }
                try {
                    acker.waitForAck();
                    contentSender.run();
                } catch (final InterruptedException ignored) {
                    /**
                     * There is no recovery needed here, we should just stop
                     */
                }
            } else {
                lock.unlock();
            }
        }
    }

    public void destroy() {
        contentSender.destroy();
    }
}
