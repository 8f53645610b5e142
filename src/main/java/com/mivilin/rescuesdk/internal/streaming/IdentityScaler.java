package com.mivilin.rescuesdk.internal.streaming;

/**
 * Scaler which scales coordinates by 1
 */
public class IdentityScaler extends QualityBasedScaler {

    public IdentityScaler() {
        super();
        quality = Quality.HIGH;
    }

    /**
     * Ignored, so quality stays HIGH and coordinates are never scaled.
     */
    @Override
    public void setQuality(Quality quality) {
        // can be ignored
    }

    @Override
    public void alsoScale(Scaler scaler) {
        // The given scaler is not registered. It is set to HIGH once.
        scaler.setQuality(Quality.HIGH);
    }
}
