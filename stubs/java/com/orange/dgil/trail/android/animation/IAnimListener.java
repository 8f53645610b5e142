/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): hears the end of a
 * trail animation.
 */
package com.orange.dgil.trail.android.animation;

public interface IAnimListener {
    void animationFinished();
}
