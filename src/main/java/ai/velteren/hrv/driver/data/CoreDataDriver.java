/*
 * Records session-wide metadata in native code through static wrappers, each passing its arguments
 * unchanged to the private native method of matching name. initMetadata sets the SDK type, the
 * current wall-clock time as application start and the SDK version, in that order. The other
 * setters are called as session details become known; the vital-signs driver, for example, sets
 * movie start time and the NIST offset when a logging or recording session starts.
 */
package ai.velteren.hrv.driver.data;

import ai.velteren.hrv.api.HealthMonitorSessionMode;

import java.util.Date;

public abstract class CoreDataDriver {

    /**
     * Initialize the function starting commonMetadata items.
     */
    public static void initMetadata() {
        CoreDataDriver.commonMetadataSdkType();
        // new Date().getTime() gives milliseconds since the epoch, the unit this setter takes.
        CoreDataDriver.commonMetadataApplicationStartInMillisecsSinceEpoch(new Date().getTime());
        // The escaped dot splits on literal dots, because a bare "." regex matches every
        // character; this text yields four parts, "4", "2", "1" and "85454db4", and fewer than
        // four would make the next line throw ArrayIndexOutOfBoundsException.
        String[] sdkVersion = "4.2.1.85454db4".split("\\.");
        CoreDataDriver.commonMetadataSdkVersion(sdkVersion[0], sdkVersion[1], sdkVersion[2], sdkVersion[3]);
    }

    /**
     * Update common metadata of application start time.
     *
     * @param millisecsSinceEpoch number of milliseconds since 1970.
     */
    public static void commonMetadataApplicationStartInMillisecsSinceEpoch(long millisecsSinceEpoch) {
        common_metadata_application_start_in_millisecs_since_epoch(millisecsSinceEpoch);
    }

    /**
     * Passes the frame-rate range through as given; nothing here checks that minFps does not
     * exceed maxFps.
     */
    public static void commonMetadataCameraFpsMinMax(int minFps, int maxFps) {
        common_metadata_camera_fps_min_max(minFps,maxFps);
    }

    public static void commonMetadataCameraLocation(HealthMonitorSessionMode recordedSessionMode) {
        common_metadata_camera_location(recordedSessionMode);
    }

    /**
     * Kept as a double so fractional seconds reach native code.
     */
    public static void commonMetadataDiffFromNistInSeconds(double commonMetadataDiffFromNistInSeconds) {
        common_metadata_diff_from_nist_in_seconds(commonMetadataDiffFromNistInSeconds);
    }

    public static void commonMetadataMovieStartInMillisecsSinceEpoch(long millisecsSinceEpoch) {

        common_metadata_movie_start_in_millisecs_since_epoch(millisecsSinceEpoch);
    }

    public static void commonMetadataSdkType() {

        common_metadata_sdk_type();
    }

    public static void commonMetadataSdkVersion(String major, String minor, String patch, String build) {
        common_metadata_sdk_version(major, minor, patch, build);
    }

    public static void commonMetadataSessionMode(HealthMonitorSessionMode sessionMode){
        common_metadata_session_mode(sessionMode);
    }

    private static native void common_metadata_application_start_in_millisecs_since_epoch(long millisecsSinceEpoch);

    private static native void common_metadata_camera_fps_min_max(int minFps, int maxFps);

    private static native void common_metadata_camera_location(HealthMonitorSessionMode recordedSessionMode);

    private static native void common_metadata_diff_from_nist_in_seconds(double commonMetadataDiffFromNistInSeconds);

    private static native void common_metadata_movie_start_in_millisecs_since_epoch(long millisecsSinceEpoch);

    private static native void common_metadata_sdk_type();

    private static native void common_metadata_sdk_version(String major, String minor, String patch, String build);

    private static native void common_metadata_session_mode(HealthMonitorSessionMode sessionMode);
}
