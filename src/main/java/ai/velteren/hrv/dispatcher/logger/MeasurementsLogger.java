/*
 * Collects vital-sign readings as CSV rows in memory and writes them all at once to a timestamped
 * file. Callers set a directory with setDirectory and then call appendRow for each row. The first
 * append after construction or after a save starts a fresh buffer with the header row and index 0.
 * saveFile writes the buffer to a new file and drops it, and subclasses supply the name part used
 * in the file name.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorReport;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class MeasurementsLogger {

    /**
     * Null when no directory was set or when it could not be created; saveFile then writes
     * nothing.
     */
    private String directory;
    /**
     * Null means no rows have been added since the last save, so appendRow starts it again with
     * the header.
     */
    private String csvBuffer;
    private int rowIndex;

    MeasurementsLogger() {
    }

    /**
     * Values of 1 or more print with no decimals, using their integer digit count as the width:
     * 45.3 has a log10 of about 1.66, so digits is 2, the format is %2.0f and the text is 45.
     * Values below 1, negatives included, keep two decimals, so 0.5 gives 0.50.
     */
    private String formatDouble(final Double value) {
        if (value == null) {
            return "NaN";
        }
        final String format;
        if (value == 0) {
            format = "%1.0f";
        } else if (value < 1) {
            format = "%.2f";
        } else {
            final int digits = (int) Math.log10(value) + 1;
            format = "%" + digits + ".0f";
        }
        return String.format(Locale.US, format, value);
    }

    private String formatInteger(final Double value) {
        if (value == null) {
            return "NaN";
        }
        return String.valueOf(Utils.doubleToInteger(value));
    }

    private void resetBuffer() {
        rowIndex = 0;
        csvBuffer = "Index,"
                + "Time,"
                + "HeartRate,"
                + "BreathingRate,"
                + "OxygenSaturation,"
                + "SDNN,"
                + "StressLevel,"
                + "StressIndex,"
                + "BloodPressureSYS, "
                + "BloodPressureDIA,"
                + "WarningsErrorsCode,"
                + "BatteryLevel,"
                + "Temperature";
    }

    void saveFile() {
        // With no rows or no directory this returns before the try, so the buffer is kept and
        // later rows keep appending to it.
        if (csvBuffer == null) {
            return;
        }
        if (directory == null) {
            return;
        }
        try {
            final String fileTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
            final String logName = getLogName();
            final String fileName = "AppLogFile_Android_4.2.1(28)_" + logName + "_" + fileTime + ".csv";
            final File logFile = new File(directory + File.separator + fileName);
            // If a file with that name already exists, it is left untouched and these rows are not
            // written.
            if (logFile.createNewFile()) {
                try (final FileWriter writer = new FileWriter(logFile)) {
                    writer.write(csvBuffer);
                }
            }
        } catch (final IOException ignored) {
        } finally {
            // The buffer is cleared whether the write succeeded, was skipped or failed, so the
            // next append starts a new table.
            csvBuffer = null;
        }
    }

    void appendRow(final HealthMonitorReport report, final Integer batteryLevel, List<Integer> warningErrorCodes) {
        if (csvBuffer == null) {
            resetBuffer();
        }
        // Five S letters zero-pad the milliseconds to five digits, so 42 ms prints as 00042.
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS", Locale.US).format(new Date());
        final String stressLevel = report.getStressLevel() != null ? String.valueOf(report.getStressLevel().ordinal()) : "NaN";
        // Columns follow the header order and missing values print as NaN. Codes are joined with
        // dashes, so [3, 7] gives 3-7, and the last column is always NaN.
        csvBuffer += "\n"
                + rowIndex + ","
                + time + ","
                + formatInteger(report.getHeartRate()) + ","
                + formatInteger(report.getBreathingRate()) + ","
                + formatInteger(report.getOxygenSaturation()) + ","
                + formatDouble(report.getSdnn()) + ","
                + stressLevel + ","
                + formatInteger(report.getStressIndex()) + ","
                + (report.getBloodPressure() != null ? report.getBloodPressure().getSystolic() : "NaN") + ","
                + (report.getBloodPressure() != null ? report.getBloodPressure().getDiastolic() : "NaN") + ","
                + (warningErrorCodes.size() > 0 ? TextUtils.join("-", warningErrorCodes) : "NaN") + ","
                + (batteryLevel == null ? "NaN" : batteryLevel) + ","
                + "NaN";
        rowIndex++;
    }

    abstract String getLogName();

    void setDirectory(final String directory) {
        this.directory = directory;
        final File file = new File(this.directory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                this.directory = null;
            }
        }
    }
}
