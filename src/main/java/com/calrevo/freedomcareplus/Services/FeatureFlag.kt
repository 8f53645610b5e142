/*
 * Names the switchable features; FeatureFlagsService decides whether each one is on.
 */
package com.calrevo.freedomcareplus.Services

enum class FeatureFlag {
    NewSupport
}
