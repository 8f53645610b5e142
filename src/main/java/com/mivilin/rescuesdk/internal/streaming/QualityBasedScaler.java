/*
 * Maps coordinates between device and stream sizes by quality. Every level below HIGH uses a
 * factor of two, and HIGH leaves values unchanged. setQuality also forwards to each scaler
 * registered with alsoScale.
 */
package com.mivilin.rescuesdk.internal.streaming;

import android.graphics.Point;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class QualityBasedScaler implements Scaler {

    protected Quality quality = Quality.DEFAULT();
    private final List<Scaler> scalers = new ArrayList<>();

    @Override
    public void setQuality(Quality quality) {
        // A null quality falls back to LOW, so quality is never null for the switches below.
        this.quality = Optional.ofNullable(quality).orElse(Quality.DEFAULT());

        Stream.of(scalers)
            .forEach(scaler -> scaler.setQuality(quality));
    }

    @Override
    public Point scaleDown(Point point) {
        // Integer division drops the odd pixel: (101, 50) becomes (50, 25), and scaling 50 back up
        // gives 100.
        switch (quality) {
            case MONO:
            case LOW:
            case MED:
                return new Point(point.x / 2, point.y / 2);
            case HIGH:
            default:
                return point;
        }
    }

    @Override
    public int scaleUp(int i) {
        switch (quality) {
            case MONO:
            case LOW:
            case MED:
                return i * 2;
            case HIGH:
            default:
                return i;
        }
    }

    @Override
    public void alsoScale(Scaler scaler) {
        scalers.add(scaler);
    }
}
