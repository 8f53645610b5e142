/*
 * Stores the four white-balance channel gains of an RggbChannelVector as integers.
 */
package ai.velteren.hrv.camera.cameradata;

import android.hardware.camera2.params.RggbChannelVector;

public class WhiteBalanceData extends CameraParameter {
    private final int red;
    private final int greenEven;
    private final int greenOdd;
    private final int blue;

    /**
     * Math.round turns each float gain into the nearest int, with halves rounding up, so 1.5
     * becomes 2 and 1.49 becomes 1. Gains of 1.8 and 2.2 both end up as 2.
     */
    public WhiteBalanceData(RggbChannelVector rggbVector) {
        this.red = Math.round(rggbVector.getRed());
        this.greenEven = Math.round(rggbVector.getGreenEven());
        this.greenOdd = Math.round(rggbVector.getGreenOdd());
        this.blue = Math.round(rggbVector.getBlue());
    }

    public int getBlue() {
        return blue;
    }

    public int getGreenEven() {
        return greenEven;
    }

    public int getGreenOdd() {
        return greenOdd;
    }

    public int getRed() {
        return red;
    }
}
