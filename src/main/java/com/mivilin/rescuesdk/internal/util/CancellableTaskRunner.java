package com.mivilin.rescuesdk.internal.util;

/**
 * A cancellable task runner.
 *
 * <p>It can run a task that has a long running and an atomic part. These parts can be run one after each other in a single thread,
 * hence they can be separately included in a critical sections.
 *
 * <p>The task runner is generic, can handle arbitrary result types that are passed from the running part to the atomic part.
 * It should be created with the task arguments supplied.
 *
 * <p>The task engine can be cancelled.
 * <p>The following guarantees hold:
 * <ul>
 *     <li> Either an atomic task runs to the end or it is not run at all.</li>
 *     <li> Atomic tasks run in the same queue as the method requestCancel. The result of the method requestCancel can
 *     be simply taken back by doing something at the end of the atomic part.</li>
 * </ul>
 *
 * @param <ResultType> type of the data produced by the long running part that is consumed by the atomic part
 */
public final class CancellableTaskRunner<ResultType> implements Runnable {

    private final Task<ResultType> task;
    private boolean cancelled;
    private boolean finished;
    private boolean started;
    private CancelCallback cancelCallback;

    /**
     * The task to be performed.
     *
     * @param <ResultType> the result type of the long running part.
     */
    public interface Task<ResultType> {
        /**
         * The long running part.
         *
         * <p>This method should be effectively cancellable if need be. However, this cannot be interrupted.
         * This method runs outside of critical sections. It will not block
         * {@link CancellableTaskRunner#requestCancel} and {@link CancellableTaskRunner#run}.
         *
         * @return the result that will be fed into the atomic part.
         */
        ResultType performLongRunningTask();

        /**
         * The atomic part.
         *
         * <p>After {@link #performAtomicTask} is called or the task is cancelled, nothing can happen.
         * <p>The {@link #performAtomicTask} method runs in a critical section. It will block
         * {@link CancellableTaskRunner#requestCancel} and {@link CancellableTaskRunner#run}.
         *
         * @param result the result computed by the long running part
         */
        void performAtomicTask(ResultType result);
    }

    /**
     * A one-time cancel callback
     */
    public interface CancelCallback {
        /**
         * The callback that is invoked when the cancel has finished. The completion is either complete
         * (the atomic task has been performed), or cancel (the atomic task will not be executed)
         */
        void onCancelFinished();
    }

    public CancellableTaskRunner(Task<ResultType> task) {
        this.task = task;
    }

    /**
     * The callback fires here only if the cancel arrived while run was in progress. A cancel
     * before run already fired the callback and cleared it.
     */
    private synchronized void setFinished() {
        if (cancelled) {
            onCancelled();
        }
        finished = true;
    }

    /**
     * Requests that this task runner be cancelled.
     *
     * @param cancelCallback the cancel callback that should be called after the request was handled, and not cancelled
     */
    public synchronized void requestCancel(CancelCallback cancelCallback) {
        // After finishing, a cancel request is ignored and its callback is never called.
        if (!finished) {
            cancelled = true;
            // A later request replaces an earlier callback that has not fired yet.
            this.cancelCallback = cancelCallback;
            if (!started) {
                // the run method had not been called yet
                // we can immediately call the cancel callback
                onCancelled();
            }
        }
    }

    /**
     * Every caller holds this object's lock, so the callback runs inside it. The callback is
     * cleared after the call, so it fires at most once.
     */
    private void onCancelled() {
        if (cancelCallback != null) {
            cancelCallback.onCancelFinished();
            cancelCallback = null;
        }
    }

    /**
     * If either part throws, the finally block still calls setFinished, so a pending cancel
     * callback fires before the exception propagates.
     */
    @Override
    public final void run() {
        // started and cancelled are checked under the same lock as requestCancel, so a cancel
        // cannot slip in between the check and the start.
        synchronized (this) {
            // the task started running
            started = true;
            // we have been cancelled, can call the cancel callback and return immediately
            if (cancelled) {
                onCancelled();
                return;
            }
        }

        // we're not cancelled, so the task is running until the end of the method
        try {
            // the long running part does not need synchronization
            ResultType result = task.performLongRunningTask();
            // cancelled is checked again because requestCancel may have run during the long part.
            // In that case the result is dropped.
            synchronized (this) {
                // the atomic part can only run if we're not cancelled
                if (!cancelled) {
                    task.performAtomicTask(result);
                }
            }
        } finally {
            // set the task finished
            setFinished();
        }
    }
}
