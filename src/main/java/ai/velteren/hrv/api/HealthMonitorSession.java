package ai.velteren.hrv.api;

/**
 * This interface exposes common methods for the different health monitor session types.
 *
 * @see FaceSessionBuilder#build()
 * @see FingerSessionBuilder#build()
 */
public interface HealthMonitorSession {


    /**
     * Add a listener to be used when the state of the session is changed.
     *
     * @param listener an instance of the session state listener
     */
    void addStateListener(StateListener listener);

    /**
     * Remove a state listener.
     *
     * @param listener an instance of the session state listener
     */
    void removeStateListener(StateListener listener);

    /**
     * @return the current session state.
     */
    SessionState getState();

    /**
     * Open the camera and start image processing, to be called only once.
     *
     * @throws IllegalStateException if called more than once or if the session is not in {@link SessionState#ACTIVE}
     */
    void start() throws IllegalStateException, HealthMonitorException;

    /**
     * Stop image processing and close the camera.
     * <b>Note</b>: this method may have no effect if the session is in {@link SessionState#STARTING
     * STARTING} or {@link SessionState#STOPPING STOPPING}
     * states, depending on the point when it is called during the asynchronous start/stop processes.
     *
     * @throws IllegalStateException if called before the session is in {@link SessionState#ACTIVE}
     */
    void stop() throws IllegalStateException;

    /**
     * Terminates the session, closes the camera and release the session resources.
     * After calling this method {@link #start} cannot be called again.
     * <b>Note</b>: this method may have no effect if the session is in {@link SessionState#STARTING
     * STARTING} or {@link SessionState#STOPPING STOPPING}
     * states, depending on the point when it is called during the asynchronous start/stop processes.
     *
     * @throws IllegalStateException if called before the session is in {@link SessionState#ACTIVE}
     */
    void terminate() throws IllegalStateException;

    /**
     * SessionState: The possible states of the session
     */
    enum SessionState {
        /**
         * start() requires ACTIVE and may run only once. stop() and terminate() throw before
         * ACTIVE and may have no effect during STARTING or STOPPING. After terminate(), start()
         * cannot be called again.
         */
        INIT, ACTIVE, STARTING, MEASURING, STOPPING, TERMINATING, TERMINATED
    }

    /**
     * State listener interface used for listening to the session state.
     * Can be set in a call to {@link #addStateListener(StateListener)}.
     */
    interface StateListener {

        /**
         * Called when the state of a {@link HealthMonitorSession} has changed
         *
         * @param session the session whose state was changed
         * @param state   the new state
         */
        void onStateChange(HealthMonitorSession session, SessionState state);
    }

    /**
     * These are powers of two, so several can share one int mask, e.g. TOP_BOTTOM | LEFT_RIGHT =
     * 5. They are not the degree values returned by Utils.resolveOrientation.
     */
    int ORIENTATION_TOP_BOTTOM = 1;
    int ORIENTATION_BOTTOM_TOP = 2;
    int ORIENTATION_LEFT_RIGHT = 4;
    int ORIENTATION_RIGHT_LEFT = 8;
}
