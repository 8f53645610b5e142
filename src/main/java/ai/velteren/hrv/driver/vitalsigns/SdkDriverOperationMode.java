package ai.velteren.hrv.driver.vitalsigns;

/**
 * The driver's operation mode as bit flags: 1 measuring, 2 logging, 4 recording. Mode 1 is the
 * plain measuring mode.
 */
public class SdkDriverOperationMode {

    private static final int MEASURING = 1;
    private static final int LOGGING = 2;
    private static final int RECORDING = 4;

    private final int mode;

    public SdkDriverOperationMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isMeasuring() {
        return (mode & MEASURING) != 0;
    }

    public boolean isLogging() {
        return (mode & LOGGING) != 0;
    }

    public boolean isRecording() {
        return (mode & RECORDING) != 0;
    }
}
