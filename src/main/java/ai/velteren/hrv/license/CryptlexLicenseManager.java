/*
 * Runs the license lifecycle. Construction registers server data with the native driver.
 * initLicense and updateLicense then start a background task that asks the driver for token data
 * and, while that data says to go to the server, posts its request and feeds the reply or an error
 * code back to the driver. The latest CryptlexTokenData is held in tokenData, which the getters
 * read for status, enabled vital signs and offline measurement info. After each refresh, the
 * optional listener learns on the main thread whether measuring is allowed.
 */
package ai.velteren.hrv.license;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.driver.license.LicenseDriver;
import ai.velteren.hrv.license.api.LicenseManager;
import ai.velteren.hrv.license.rest_server.PostResult;
import ai.velteren.hrv.license.rest_server.WebRestServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

class CryptlexLicenseManager implements LicenseManager {

    private final LicenseDriver licenseDriver;
    /**
     * Starts as a default instance, so the getters work before any refresh: status 2017, null
     * vital signs and no offline info.
     */
    private CryptlexTokenData tokenData = new CryptlexTokenData();
    /**
     * Null when the three-argument constructor is used; onPostExecute then skips notification.
     */
    private LicenseManagerListener listener;
    private final SharedPreferences preferences;

    CryptlexLicenseManager(LicenseDriver licenseDriver, LicenseData licenseData, Context context,
                           LicenseManager.LicenseManagerListener listener) throws HealthMonitorException {
        // Delegates first, so the listener is set only after server data registration succeeds.
        this(licenseDriver, licenseData, context);
        this.listener = listener;
    }

    CryptlexLicenseManager(LicenseDriver licenseDriver, LicenseData licenseData, Context context) throws HealthMonitorException {
        this.licenseDriver = licenseDriver;
        // A private preferences file keeps the fingerprint across app runs.
        this.preferences = context.getSharedPreferences("CryptlexServerData", Context.MODE_PRIVATE);
        // Sends the SHA-256 hex of a persisted random UUID rather than the UUID itself, along with
        // the platform, device name, SDK version text and a fixed user name.
        int initError = licenseDriver.setLicenseServerData(licenseData.getLicenseKey(), licenseData.getProductId(),
                sha256Hex(getOrCreateFingerprint()), "android", deviceName(),
                "4.2.1", "DefUser");
        // Any nonzero driver status aborts construction, with that status as the exception's
        // second code.
        if (initError != 0) {
            throw new HealthMonitorException(2000, initError);
        }
    }

    /**
     * Runs refreshLicense off the main thread and reports the result on it. A WeakReference holds
     * the manager so that a discarded manager can be collected while the task is pending; once it
     * is collected, both steps do nothing.
     */
    private static class LicenseTask extends AsyncTask<Boolean, Void, Void> {

        private WeakReference<CryptlexLicenseManager> managerRef;

        private LicenseTask(CryptlexLicenseManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        protected Void doInBackground(Boolean... isInit) {
            CryptlexLicenseManager manager = managerRef.get();
            if (manager != null) {
                // isInit[0] chooses the driver's initLicense or updateLicense; initLicense and
                // updateLicense below each pass exactly one value.
                manager.refreshLicense(isInit[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void signal) {
            CryptlexLicenseManager manager = managerRef.get();
            if (manager != null && manager.listener != null)
                manager.listener.onStatusUpdate(manager.tokenData.isMeasuringAllowed());
        }
    }

    /**
     * Chooses a code for a failed post. Status 2025 passes through unchanged. An HTTP 404 whose
     * body says the activation id does not exist becomes 2021, the code toErrorCode gives
     * DEVICE_WAS_DEACTIVATED. Otherwise the body's JSON code field goes through toErrorCode. A
     * body that is not JSON, or has no code field, throws JSONException, which the caller's
     * generic catch turns into 2024.
     */
    private int errorCodeFromResult(PostResult errorResult) throws JSONException {
        if (errorResult.status == 2025) {
            return errorResult.status;
        }
        if (errorResult.status == HttpURLConnection.HTTP_NOT_FOUND
                && errorResult.outMsg.contains("Activation id")
                && errorResult.outMsg.contains("does not exist!")) {
            return 2021;
        } else {
            try {
                JSONObject obj = new JSONObject(errorResult.outMsg);
                String error_code = obj.getString("code");
                return toErrorCode(error_code);
            } catch (IllegalArgumentException | NullPointerException e) {
                // Only IllegalArgumentException and NullPointerException land here; JSON failures
                // leave the method as JSONException.
                return 2023; //UNKNOWN_ERROR_OCCURRED
            }
        }
    }

    /**
     * Looks at the cause exactly three levels down the chain; if the chain is shorter, the result
     * is 2025. At that level, a not-yet-valid certificate or a path validation failure gives 2037,
     * an expired certificate gives 2038, and any other type gives 2025, the same code as a plain
     * SSLException.
     */
    private int sslErrorCode(SSLHandshakeException e) {
        Throwable cause = e.getCause();
        if (cause != null) {
            cause = cause.getCause();
            if (cause != null) {
                cause = cause.getCause();
            }
        }

        if (cause == null) {
            return 2025;
        }

        if (cause instanceof CertificateNotYetValidException ||
                cause instanceof CertPathValidatorException) {
            return 2037;
        }

        if (cause instanceof CertificateExpiredException) {
            return 2038;
        }

        return 2025;
    }

    /**
     * Makes one round trip. It posts the request message from the current tokenData to that data's
     * server URL, passing its patch flag, with the body re-serialized at four-space indentation.
     * On HTTP 200, the activationToken from the JSON reply goes to the driver; any other status or
     * any exception goes to the driver as an error code. Either way, the driver's new token data
     * is returned.
     */
    private CryptlexTokenData requestTokenFromServer() {
        LicenseDriver driver;
        int errorCode;
        try {
            PostResult result = WebRestServer.sendPostMessage(
                    tokenData.getServerUrl(), tokenData.isPatch(),
                    new JSONObject(tokenData.getRequestMessage()).toString(4),
                    3000);
            if (result.status == HttpURLConnection.HTTP_OK) {
                JSONObject obj = new JSONObject(result.outMsg);
                String activationToken = obj.getString("activationToken");
                return (CryptlexTokenData) licenseDriver.onLicenseServerToken(activationToken);
            }
            Log.e("license", "connecting with license server reports an error: " + result.outMsg);
            return (CryptlexTokenData) licenseDriver.onLicenseServerError(errorCodeFromResult(result));
        } catch (SSLHandshakeException e) {
            driver = licenseDriver;
            errorCode = sslErrorCode(e);
            Log.e("license", "connecting with license server threw an exception");
        } catch (SSLException e) {
            driver = licenseDriver;
            errorCode = 2025;
            Log.e("license", "connecting with license server threw an exception");
        } catch (Exception e) {
            driver = licenseDriver;
            errorCode = 2024;
            Log.e("license", "connecting with license server threw an exception");
        }
        return (CryptlexTokenData) driver.onLicenseServerError(errorCode);
    }

    // Lowercase hex SHA-256 digest of the UTF-8 bytes of the given text
    private static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a byte of -1 into 255, giving "ff"; a byte of 10 gives "a", which
                // is padded to "0a". So each of the 32 digest bytes yields two digits, and the
                // result has 64 characters.
                String part = Integer.toHexString(b & 0xff);
                if (part.length() == 1) {
                    hex.append('0');
                }
                hex.append(part);
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that overlapping init and update tasks run one at a time on this manager.
     * Each pass stores the data before checking it, because requestTokenFromServer reads the
     * request from tokenData. For example, if init returns data asking for the server and the
     * reply token yields data that does not, the loop ends with that second data stored.
     */
    private synchronized void refreshLicense(boolean isInit) {
        CryptlexTokenData data = isInit ? (CryptlexTokenData) licenseDriver.initLicense()
                : (CryptlexTokenData) licenseDriver.updateLicense();
        while (true) {
            tokenData = data;
            if (!tokenData.shouldGoToServer()) {
                return;
            }
            data = requestTokenFromServer();
        }
    }

    /**
     * Maps a server error name to a numeric code; NO_ERROR gives 0, and UNKNOWN_ERROR_OCCURRED or
     * any unlisted name gives 2023. A null argument throws NullPointerException, since a switch on
     * a null string does. Some numbers in the range, such as 2005, 2013 and 2022, have no name
     * here.
     */
    public static int toErrorCode(String s) {
        int code;
        switch (s) {
            case "NO_ERROR":
                code = 0;
                break;
            case "INVALID_ACTIVATION_FINGERPRINT":
                code = 2001;
                break;
            case "ACTIVATION_LIMIT_REACHED":
                code = 2002;
                break;
            case "METER_ATTRIBUTE_USES_LIMIT_REACHED":
                code = 2003;
                break;
            case "AUTHENTICATION_FAILED":
                code = 2004;
                break;
            case "INVALID_PRODUCT_ID":
                code = 2006;
                break;
            case "INVALID_LICENSE_KEY":
                code = 2007;
                break;
            case "INVALID_LICENSE_TYPE":
                code = 2008;
                break;
            case "VM_ACTIVATION_NOT_ALLOWED":
                code = 2009;
                break;
            case "REVOKED_LICENSE":
                code = 2010;
                break;
            case "COUNTRY_NOT_ALLOWED":
                code = 2011;
                break;
            case "IP_ADDRESS_NOT_ALLOWED":
                code = 2012;
                break;
            case "TRIAL_NOT_ALLOWED":
                code = 2014;
                break;
            case "TRIAL_ACTIVATION_LIMIT_REACHED":
                code = 2015;
                break;
            case "SERVER_RESPONSE_FAILED_AUTHENTICATION":
                code = 2016;
                break;
            case "LICENSE_EXPIRED":
                code = 2017;
                break;
            case "LICENSE_SUSPENDED":
                code = 2018;
                break;
            case "TOKEN_WILL_EXPIRE_SOON":
                code = 2019;
                break;
            case "TOKEN_EXPIRED":
                code = 2020;
                break;
            case "DEVICE_WAS_DEACTIVATED":
                code = 2021;
                break;
            case "UNKNOWN_ERROR_OCCURRED":
            default:
                code = 2023;
                break;
        }
        return code;
    }

    /**
     * Avoids repeating the maker: a model "Maker 5" from maker "Maker" stays "Maker 5", while a
     * model "X1" becomes "Maker-X1".
     */
    private String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }

        return manufacturer + "-" + model;
    }

    /**
     * Returns the stored fingerprint or, on first use, generates and saves a random UUID string;
     * apply updates the in-memory preferences at once and writes to disk asynchronously.
     */
    private String getOrCreateFingerprint() {
        String fingerprint = preferences.getString("fingerprint", null);
        if (fingerprint != null) {
            return fingerprint;
        }
        UUID uuid = UUID.randomUUID();
        fingerprint = uuid.toString();
        preferences.edit().putString("fingerprint", fingerprint).apply();
        return fingerprint;
    }

    @Override
    public HealthMonitorEnabledVitalSigns getEnabledVitalSignsInfo() {
        // Null while tokenData is still the default instance.
        return tokenData.getEnabledVitalSigns();
    }

    @Override
    public int getLicenseStatus() {
        return tokenData.getStatus();
    }

    @Override
    public HealthMonitorLicenseInfoOfflineMeasurements getMeasurementsInfo() {
        // An offline count of zero means no offline info, and null is returned.
        if (tokenData.getOfflineMeasurements() != 0) {
            return new HealthMonitorLicenseInfoOfflineMeasurements(tokenData.getOfflineMeasurements(),
                    tokenData.getRemainingOfflineMeasurements(),
                    tokenData.getMeasurementsSecondsEnd());
        }
        return null;
    }

    @Override
    public void initLicense() {
        // Each call needs a new task, because an AsyncTask instance can execute only once; execute
        // returns at once, and the outcome arrives through the listener.
        LicenseTask task = new LicenseTask(this);
        task.execute(true);
    }

    @Override
    public void updateLicense() {
        LicenseTask task = new LicenseTask(this);
        task.execute(false);
    }

}
