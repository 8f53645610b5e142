/*
 * Writes a list of RR intervals to a CSV file named RRi.csv in the directory set beforehand with
 * setPath. After a Time,RRi header, each line holds one timestamp and its interval.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.RRIValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RRILoggerImpl implements RRILogger {

    private String directory;

    public RRILoggerImpl() {
    }

    private void writeRriCsv(List<RRIValue> rriList) {
        try {
            // An empty list creates no file, not even the header.
            if (rriList.isEmpty()) return;
            final File rriLogFile = new File(directory + File.separator + "RRi" + ".csv");
            // The file is written only if it did not exist yet, so a later log into the same
            // directory leaves the first file as it is.
            if (rriLogFile.createNewFile()) {
                final StringBuilder output = new StringBuilder();
                output.append("Time,RRi");
                output.append("\n");
                int size = rriList.size();
                for (int i = 0; i < size; i++) {
                    final RRIValue rri = rriList.get(i);
                    output.append(rri.getTimestamp()).append(",").append(rri.getInterval()).append("\n");
                }
                try (FileWriter writer = new FileWriter(rriLogFile)) {
                    writer.write(output.toString());
                }
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void log(List<RRIValue> value) {
        if (value == null) return;
        writeRriCsv(value);
    }

    @Override
    public void setPath(final String directory) {
        this.directory = directory;
        final File file = new File(this.directory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                this.directory = null;
            }
        }
    }
}
