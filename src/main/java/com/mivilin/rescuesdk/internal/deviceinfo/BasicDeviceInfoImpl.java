/*
 * Answers BasicDeviceInfo from Android Build fields, /proc files and system properties. Several
 * getters fall back through sources in turn, using isKnown to reject null, empty and "unknown"
 * values. Memory comes from parsing /proc/meminfo, and CPU type is the full text of /proc/cpuinfo
 * read through a cat process. Baseband falls back to getprop calls. Read or process failures give
 * partial or default memory info, "unknown" CPU text or the property default instead of
 * propagating.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import android.os.Build;

import com.mivilin.rescuesdk.internal.app.DefaultOsInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.memory.MemoryInfo;
import com.mivilin.rescuesdk.internal.util.OsVersionArrayUtil;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class BasicDeviceInfoImpl implements BasicDeviceInfo {
    /**
     * Matches lines such as "MemTotal:     2048 kB", with group 1 holding the kilobyte count. The
     * lazy \s*? absorbs the padding, and "." matches the single space before kB.
     */
    private static final String memTotalRegexp = "^MemTotal\\:\\s*?(\\d+).kB";
    private static final String memFreeRegexp = "^MemFree\\:\\s*?(\\d+).kB";

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    public String getAndroidBuildNumber() {
        // Falls back from the display id to the build id, then to the fourth slash-separated
        // fingerprint field. Example: "brand/product/device:11/RQ3A/123:user/release-keys" gives
        // "RQ3A". If nothing applies, it returns null.
        if (isKnown(Build.DISPLAY)) {
            return Build.DISPLAY;
        } else if (isKnown(Build.ID)) {
            return Build.ID;
        } else if (null != Build.FINGERPRINT) {
            String[] parts = Build.FINGERPRINT.split("/");
            if (parts.length > 3) {
                return parts[3];
            }
        }
        return null;
    }

    public String getDeviceName() {
        return Build.BRAND.toUpperCase(Locale.US).charAt(0) + Build.BRAND.substring(1, Build.BRAND.length()) + " " + Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        // When the model is not known, Build.PRODUCT is returned without any check of its own.
        if (isKnown(Build.MODEL)) {
            return Build.MODEL;
        } else {
            return Build.PRODUCT;
        }
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public int[] getOSVersionAsArray() {
        return OsVersionArrayUtil.create(new DefaultOsInfo());
    }

    public MemoryInfo getMemoryInfo() {
        MemoryInfo meminfo = new MemoryInfo();
        File file = new File("/proc/meminfo");

        // Without /proc/meminfo, both fields keep MemoryInfo's defaults.
        if (!file.exists()) {
            return meminfo;
        }

        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            String line;
            while ((line = in.readLine()) != null) {
                // String.matches requires the whole line to fit the pattern, which is then
                // compiled again to extract group 1. Example: "MemTotal: 2048 kB" gives 2048 *
                // 1024 = 2097152 bytes.
                if (line.matches(memTotalRegexp)) {
                    Pattern p = Pattern.compile(memTotalRegexp);
                    Matcher m = p.matcher (line);
                    if (m.find ()) {
                        meminfo.memoryFull = Long.parseLong(m.group(1)) * 1024;
                    }
                }

                if (line.matches(memFreeRegexp)) {
                    Pattern p = Pattern.compile(memFreeRegexp);
                    Matcher m = p.matcher (line);
                    if (m.find ()) {
                        meminfo.memoryFree = Long.parseLong(m.group(1)) * 1024;
                    }
                }
            }

            in.close();
        } catch (Exception e) {
            return meminfo;
        }

        return meminfo;
    }

    public String getBasebandVersion() {
        String version;
        // Tries the radio version, then gsm.version.baseband, then ro.build.baseband_version,
        // whose result can be null.
        if (isKnown((version = Build.getRadioVersion()))) {
            return version;
        } else if (isKnown((version = getProperty("gsm.version.baseband", null)))) {
            return version;
        } else {
            return getProperty("ro.build.baseband_version", null);
        }
    }

    public boolean isCpuArm() {
        // True when "arm" appears anywhere in the cpuinfo text, case-insensitively, as in "ARMv7
        // Processor". The "unknown" fallback gives false.
        return getCpuType().toLowerCase(Locale.US).contains("arm");
    }

    public String getCpuType() {
        try {
            String[] cmds = {"/system/bin/cat", "/proc/cpuinfo"};
            Process process = new ProcessBuilder(cmds).start();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            String ret = "";

            int read;
            try {
                // Joins chunks of up to 1024 bytes decoded with the platform charset. The finally
                // block closes the stream and destroys the process even if reading fails.
                while ((read = is.read(buffer)) != -1) {
                    ret = ret + new String(buffer, 0, read);
                }
            } finally {
                is.close();
                process.destroy();
            }
            return ret;
        } catch (IOException e) {
            logger.error("CPUInfo: {}", e);
            return "unknown";
        }
    }

    public boolean isRooted() {
        boolean rooted = false;

        String[] paths = { "/system/xbin/su", "/system/bin/su", "/system/xbin/su2", "/system/bin/su2" };

        // True as soon as any of the four listed su paths exists; nothing else is checked.
        for (String path : paths) {
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
        }

        return rooted;
    }

    private String getProperty(String property, String defaultValue) {
        try {
            // Runs getprop with the property name appended, and reads only the first line of
            // output.
            Process p = Runtime.getRuntime().exec("getprop " + property);
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String result;
            try {
                result = bufferedreader.readLine();
            } finally {
                bufferedreader.close();
                p.destroy();
            }
            if (result != null) {
                result = result.trim();
            }
            // Output that is empty after trimming counts as missing and yields defaultValue.
            if ((null == result) || (result.length() == 0)) {
                result = defaultValue;
            }
            return result;
        } catch (IOException e) {
            logger.debug("Failed getprop {}", property);
        }
        return defaultValue;
    }

    private boolean isKnown(String s) {
        // The comparison ignores case, so "UNKNOWN" is rejected as well.
        return s != null && s.length() != 0 && !s.toLowerCase(Locale.US).equals("unknown");
    }
}
