/*
 * Stand-in for Google Play Services vision (not served on Maven Central): face detection needs a
 * device model that is not rebuilt, so this detector is never operational and finds no faces.
 */
package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class FaceDetector extends Detector<Face> {

    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;

    private final int classificationType;
    private final boolean prominentFaceOnly;

    private FaceDetector(Builder builder) {
        classificationType = builder.classificationType;
        prominentFaceOnly = builder.prominentFaceOnly;
    }

    public static class Builder {
        private int classificationType = NO_CLASSIFICATIONS;
        private boolean prominentFaceOnly;

        public Builder(Context context) {
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            this.prominentFaceOnly = prominentFaceOnly;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(this);
        }
    }
}
