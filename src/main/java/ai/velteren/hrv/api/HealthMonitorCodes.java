package ai.velteren.hrv.api;

/**
 * Abstract only so it serves as a holder of int constants. The values are what callers compare
 * against, so existing numbers must not change.
 */
public abstract class HealthMonitorCodes {
    // camera: 10xx codes
    /**
     * Error opening the camera stream, possibly the camera is already in use by another session.
     */
    public static final int CAMERA_CODE_CAMERA_OPEN_ERROR = 1002;

    /**
     * No suitable camera was found on this device.
     */
    public static final int CAMERA_CODE_NO_CAMERA_ERROR = 1001;

    /**
     * The app doesn't have permission to use the device's camera.
     */
    public static final int CAMERA_CODE_CAMERA_MISSING_PERMISSIONS_ERROR = 1005;

    // device codes

    /**
     * The torch is unavailable. Check that the camera is available.
     */
    public static final int DEVICE_CODE_TORCH_UNAVAILABLE_ERROR = 6;

    /**
     * Low Power Mode (LPM) is enabled.
     */
    public static final int DEVICE_CODE_LOW_POWER_MODE_ENABLED_ERROR = 4;

    /**
     * The torch was shut down.
     *
     * @see #DEVICE_CODE_TORCH_UNAVAILABLE_ERROR
     */
    public static final int DEVICE_CODE_TORCH_SHUT_DOWN_ERROR = 7;

    /**
     * Internal device error.
     */
    public static final int DEVICE_CODE_INTERNAL_ERROR_1 = 10;

    /**
     * Internal device error.
     */
    public static final int DEVICE_CODE_INTERNAL_ERROR_2 = 11;

    /**
     * Internal device error.
     */
    public static final int DEVICE_CODE_INTERNAL_ERROR_3 = 12;

    /**
     * Internal device error.
     */
    public static final int DEVICE_CODE_INTERNAL_ERROR_4 = 13;

    /**
     * Battery level is below the range where measurement is allowed, in this case a possible action could be trying to
     * raise it (e.g. by charging the device) and then try again
     */
    public static final int DEVICE_CODE_MINIMUM_BATTERY_LEVEL_ERROR = 14;


    // initialization: 70xx codes

    /**
     * Internal error, should not happen.<br>
     */
    public static final int INITIALIZATION_CODE_INTERNAL_ERROR_1 = 7001; // for internal use only

    /**
     * Internal error, should not happen. Used when the total processing time is configured to be invalid.<br>
     */
    public static final int INITIALIZATION_CODE_INVALID_PROCESSING_TIME_ERROR = 7002;

    /**
     * Internal error, should not happen.<br>
     */
    public static final int INITIALIZATION_CODE_SESSION_LISTENERS_MISMATCH = 7003;


    // license: 20xx codes

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_18 = 2001;

    /**
     * License has reached its activations limit. It is recommended that you release one of the currently installed
     * devices.
     */
    public static final int LICENSE_CODE_ACTIVATION_LIMIT_REACHED_ERROR = 2002;

    /**
     * The specified Meter Attribute has reached its maximum uses allowed.
     */
    public static final int LICENSE_CODE_METER_ATTRIBUTE_USES_LIMIT_REACHED_ERROR = 2003;

    /**
     * Unable to authenticate the input licenseKey. Make sure the licenseKey is valid and/or
     * check internet connection.
     */
    public static final int LICENSE_CODE_AUTHENTICATION_FAILED_ERROR = 2004;

    /**
     * Internal license error.
     *
     * @see #LICENSE_CODE_INVALID_LICENSE_KEY_ERROR
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_1 = 2006;

    /**
     * Bad licenseKey input; Make sure the licenseKey is valid and try again.
     */
    public static final int LICENSE_CODE_INVALID_LICENSE_KEY_ERROR = 2007;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_2 = 2008;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_3 = 2009;

    /**
     * The input licenseKey has been revoked and cannot be used anymore.
     */
    public static final int LICENSE_CODE_REVOKED_LICENSE_ERROR = 2010;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_4 = 2011;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_5 = 2012;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_7 = 2014;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_8 = 2015;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_9 = 2016;

    /**
     * The input licenseKey has expired and cannot longer be used.
     */
    public static final int LICENSE_CODE_LICENSE_EXPIRED_ERROR = 2017;

    /**
     * The license is suspended.
     */
    public static final int LICENSE_CODE_LICENSE_SUSPENDED_ERROR = 2018;

    /**
     * Authentication token expired. Make sure the licenseKey is valid and/or check internet connection.
     */
    public static final int LICENSE_CODE_TOKEN_EXPIRED_ERROR = 2020;

    /**
     * The device has been deactivated.
     */
    public static final int LICENSE_CODE_DEVICE_DEACTIVATED_ERROR = 2021;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_10 = 2022;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_11 = 2023;

    /**
     * Unable to connect to server to authenticate your licenseKey, check internet connectivity (wifi/cellular)
     * and configurations such as PROXY and VPN
     */
    public static final int LICENSE_CODE_NETWORK_ISSUES_ERROR = 2024;

    /**
     * Unable to communicate with the server through SSL, make sure communication isn't blocked/changed by internet providers, proxy etc.
     */
    public static final int LICENSE_CODE_SSL_HANDSHAKE_ERROR = 2025;

    /**
     * Internal license error.
     */
    public static final int LICENSE_CODE_INTERNAL_ERROR_16 = 2030;

    /**
     * license Key input cannot be empty; Make sure the licenseKey input is valid and try again.
     */
    public static final int LICENSE_CODE_INPUT_LICENSE_KEY_EMPTY_ERROR = 2032;

    /**
     * The fingerprint input is empty.
     */
    public static final int LICENSE_CODE_INPUT_FINGERPRINT_EMPTY_ERROR = 2033;

    /**
     * The product ID input is illegal.
     */
    public static final int LICENSE_CODE_INPUT_PRODUCT_ID_ILLEGAL_ERROR = 2034;

    /**
     * The input file does not exist or can not be read
     */
    public static final int LICENSE_CODE_CANNOT_OPEN_FILE_FOR_READ_ERROR = 2035;

    /**
     * Monthly usage tracking requires a sync with the server; connect the device to the internet and try again.
     */
    public static final int LICENSE_CODE_MONTHLY_USAGE_TRACKING_REQUIRES_SYNC_ERROR = 2036;

    /**
     * SSL time mismatch, check device date and time.
     */
    public static final int LICENSE_CODE_SSL_HANDSHAKE_DEVICE_DATE_ERROR = 2037;

    /**
     * SSL certificate expired, check device date and time.
     */
    public static final int LICENSE_CODE_SSL_HANDSHAKE_CERTIFICATE_EXPIRED_ERROR = 2038;

    /**
     * The SDK version is below the minimum supported version.
     */
    public static final int LICENSE_CODE_MIN_SDK_ERROR = 2039;

    /**
     * The SDK version is missing.
     */
    public static final int LICENSE_CODE_MISSING_SDK_VERSION = 2040;

    /**
     * The license type is not allowed.
     */
    public static final int LICENSE_CODE_FORBIDDEN_LICENSE_TYPE = 2041;

    // measurement: 30xx codes + 35xx warnings

    /**
     * License activation failed during measurement.
     *
     * @see #LICENSE_CODE_INVALID_LICENSE_KEY_ERROR
     */
    public static final int MEASUREMENT_CODE_LICENSE_ACTIVATION_FAILED_ERROR = 3006;

    /**
     * The recent frame rate is invalid.
     */
    public static final int MEASUREMENT_CODE_INVALID_RECENT_FPS_RATE_WARNING = 3505;

    /**
     * The recent detection rate is invalid.
     */
    public static final int MEASUREMENT_CODE_INVALID_RECENT_DETECTION_RATE_ERROR = 3004;

    /**
     * Misdetection lasted longer than the allowed limit.
     */
    public static final int MEASUREMENT_CODE_MISDETECTION_DURATION_EXCEEDS_LIMIT_WARNING = 3500;

    /**
     * The average detection rate of the measurement is invalid.
     */
    public static final int MEASUREMENT_CODE_INVALID_MEASUREMENT_AVERAGE_DETECTION_RATE_ERROR = 3008;

    /**
     * Too many frames arrived out of order.
     */
    public static final int MEASUREMENT_CODE_TOO_MANY_FRAMES_INORDER = 3009;

    /**
     * Misdetection lasted longer than the allowed limit.
     */
    public static final int MEASUREMENT_CODE_MISDETECTION_DURATION_EXCEEDS_LIMIT_ERROR = 3003;

    /**
     * The requested orientation is not supported.
     */
    public static final int MEASUREMENT_CODE_UNSUPPORTED_ORIENTATION_WARNING = 3504;

}
