/*
 * Singleton (Int) -> Unit lambda object whose invoke returns at once, ignoring its value.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object ScheduleListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
