/*
 * Singleton (Int) -> Unit callback whose invoke discards the integer and returns immediately.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object ClockInOutListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
