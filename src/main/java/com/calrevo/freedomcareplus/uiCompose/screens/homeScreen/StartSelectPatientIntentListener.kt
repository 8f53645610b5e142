package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

/**
 * Singleton (Int) -> Unit callback whose invoke ignores the integer and returns straight away.
 */
object StartSelectPatientIntentListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
