/*
 * Singleton function object usable as an (Int) -> Unit lambda; invoke ignores its value.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object ContactCoordinatorListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
