package ai.velteren.hrv.api.v4.imagedata;

import android.graphics.RectF;

/**
 * Region of interest found in a frame, in frame coordinates; null when nothing was detected.
 */
public class RoiData {

    private final RectF roi;
    private final boolean roiValid;

    public RoiData(RectF roi, boolean roiValid) {
        this.roi = roi;
        this.roiValid = roiValid;
    }

    public RectF getRoi() {
        return roi;
    }

    public boolean isRoiValid() {
        return roiValid;
    }
}
