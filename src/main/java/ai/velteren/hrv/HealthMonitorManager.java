package ai.velteren.hrv;

import ai.velteren.hrv.api.DeviceEvaluationSessionBuilder;
import ai.velteren.hrv.api.FaceSessionBuilder;
import ai.velteren.hrv.api.FingerSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.driver.data.CoreDataDriver;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.license.LicenseManagerFactory;
import ai.velteren.hrv.license.api.LicenseManager;
import ai.velteren.hrv.session.api.ManagedLicensedSession;
import ai.velteren.hrv.session.api.ManagedSession;
import ai.velteren.hrv.session.api.ManagerSessionListener;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the license state and the sessions built through its builders. The session counter is
 * static, so the one-slot limit covers all manager instances together.
 */
public class HealthMonitorManager {

    public static final int INVALID_LICENSE = 1;
    public static final int NIST_ERROR = 2;

    /**
     * Counts sessions reserved by a builder that have not yet failed to build or terminated.
     */
    private static final AtomicInteger sessionCount;

    static {
        // Runs once, on first initialization of this class, before any instance exists.
        System.loadLibrary("binahhrv");
        sessionCount = new AtomicInteger();
    }

    private final List<ManagedSession> sessions;
    private final HealthMonitorManagerListener listener;
    private final Object lock = new Object();
    private HealthMonitorManagerInfoListener infoListener;
    private boolean ready;
    private LicenseManager licenseManager;
    private ManagerSessionListener sessionListener = new ManagerSessionListener() {
        @Override
        public void onStateChange(final ManagedSession session, final HealthMonitorSession.SessionState state) {
            switch (state) {
                // Only licensed sessions update the license, and only when they begin measuring.
                case MEASURING:
                    if(session instanceof ManagedLicensedSession) {
                        licenseManager.updateLicense();
                    }
                    break;
                case TERMINATED:
                    removeSession(session);
                    break;
                default:
                    break;
            }
            // The outer listener hears every state change, after the manager's own bookkeeping for
            // it.
            if (listener != null) {
                listener.onSessionStateChange(session, state);
            }
        }
    };

    private void removeSession(ManagedSession session) {
        synchronized (lock) {
            sessions.remove(session);
        }
        // Clamped at zero. If the count were left at -1, two reservations would reach 0 and 1, and
        // both would pass the limit check.
        if (sessionCount.decrementAndGet() < 0) {
            sessionCount.set(0);
        }
    }

    private final SessionBuilderListener builderListener = new SessionBuilderListener() {
        @Override
        public void onSessionBuildSuccess(ManagedSession session) {
            // From here the session reports state changes to the manager. Only a TERMINATED report
            // removes it again.
            session.setManagedSessionListener(sessionListener);
            synchronized (lock) {
                sessions.add(session);
            }
        }

        @Override
        public void onSessionBuildFailure() {
            // Frees the slot taken in reserveSession, so a failed build doesn't block the next
            // builder.
            sessionCount.decrementAndGet();
        }
    };

    public HealthMonitorManager(Context context, LicenseData licenseData, HealthMonitorManagerInfoListener listener) throws HealthMonitorException {
            this(context,licenseData,(HealthMonitorManagerListener)listener);
            infoListener = listener;
    }

    public HealthMonitorManager(Context context, LicenseData licenseData, HealthMonitorManagerListener listener) throws HealthMonitorException {
        this.listener = listener;
        sessions = new ArrayList<>();

        CoreDataDriver.initMetadata();

        configureStorage(context);

        // With no license data the manager is ready at once and licenseManager is never created.
        if (licenseData != null) {
            initLicense2(context, licenseData);
        } else {
            ready = true;
            if(listener!= null) {
                listener.onHealthManagerReady();
            }
        }
    }

    private void configureStorage(Context context) {
        File folder = context.getFilesDir();
        // When there is no files directory, no configuration folder is set.
        if (folder != null) {
            NativeAdapter.setConfigurationFolder(folder.getPath());
        }
    }

    private void initLicense2(Context context, LicenseData licenseData) throws HealthMonitorException {
        licenseManager = LicenseManagerFactory.createLicenseManager(licenseData, context,
                new LicenseManager.LicenseManagerListener() {
                    @Override
                    public void onStatusUpdate(boolean status) {

                        notifyLicenseInfo();

                        // ready is raised only while it is false, so repeated positive updates
                        // report readiness once, until a negative update clears it.
                        if (status) {
                            if (!ready && listener != null) {
                                ready = true;
                                listener.onHealthManagerReady();
                            }
                        } else {
                            // Running sessions are stopped before the error is reported. The
                            // license status is passed as the error details.
                            stopSessions();
                            ready = false;
                            if (listener != null) {
                                listener.onHealthManagerError(INVALID_LICENSE, licenseManager.getLicenseStatus());
                            }
                        }
                    }

                });

        licenseManager.initLicense();

    }

    private void notifyLicenseInfo() {

        // Info is sent only when the manager was built with the info-listener constructor.
        if( infoListener == null) return;

        //enabled VS --> notify upon license changed
        infoListener.onHealthMonitorManagerInfo(
                51001,
                licenseManager.getEnabledVitalSignsInfo());

        // Offline measurement info is optional. When it is null, only the enabled-vital-signs
        // report above is sent.
        HealthMonitorLicenseInfoOfflineMeasurements offlineInfo  = licenseManager.getMeasurementsInfo();
        if (offlineInfo != null) {
            infoListener.onHealthMonitorManagerInfo(
                    51000,
                    offlineInfo);
        }
    }

    /**
     * Stopped sessions stay in the list. They are removed only when they report TERMINATED.
     */
    private void stopSessions() {
        synchronized (lock){
            for (HealthMonitorSession session : sessions) {
                session.stop();
            }
        }
    }

    public boolean clearFingerEvaluationResult(){
        // True only when the native call returns 0.
        return NativeAdapter.clearHardwareEnabledVitalSigns(0) == 0;
    }

    public FaceSessionBuilder createFaceSessionBuilder(Context context, long processingTime) throws ExceptionInInitializerError{
        reserveSession();
        return new FaceSessionBuilderImpl(context, processingTime, builderListener);
    }

    public DeviceEvaluationSessionBuilder createFingerEvaluationSessionBuilder(Context context) throws ExceptionInInitializerError {
        reserveSession();
        return new FingerEvaluationSessionBuilderImpl(context, builderListener);
    }

    public FingerSessionBuilder createFingerSessionBuilder(Context context, long processingTime) throws ExceptionInInitializerError{
        reserveSession();
        return new FingerSessionBuilderImpl(context, processingTime, builderListener);
    }

    public HealthMonitorEnabledVitalSigns getFingerEvaluationResult() {
        return NativeAdapter.getHardwareEnabledVitalSigns(0);
    }

    /**
     * Matches the limit of one enforced in reserveSession.
     */
    public int getMaxSessions() {
        return 1;
    }

    /**
     * The slot is taken when a builder is created, not when it builds. It is freed by a failed
     * build or by the session reaching TERMINATED.
     */
    private void reserveSession() throws ExceptionInInitializerError {
        // From 0 the count goes to 1 and passes. A second reservation sees 2, undoes its increment
        // and throws.
        if (sessionCount.incrementAndGet() > 1) {
            sessionCount.decrementAndGet();
            throw new ExceptionInInitializerError("Max sessions reached (1)");
        }
    }

    /**
     * Terminates rather than stops. Each session leaves the list through its TERMINATED callback.
     */
    public void reset() {
        synchronized (lock) {
            for (HealthMonitorSession session : sessions) {
                session.terminate();
            }
        }
    }

    public interface HealthMonitorManagerListener {
        void onHealthManagerReady();
        void onHealthManagerError(int errorCode, int errorDetails);
        void onSessionStateChange(HealthMonitorSession session, HealthMonitorSession.SessionState state);
    }

    public interface HealthMonitorManagerInfoListener extends HealthMonitorManagerListener{
        void onHealthMonitorManagerInfo(int status, Object info);
    }
}
