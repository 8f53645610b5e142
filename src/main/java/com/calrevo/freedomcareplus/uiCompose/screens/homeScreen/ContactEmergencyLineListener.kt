/*
 * Singleton no-argument callback whose invoke returns at once, changing no state.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object ContactEmergencyLineListener : () -> Unit {
    override fun invoke() {
        return
    }
}
