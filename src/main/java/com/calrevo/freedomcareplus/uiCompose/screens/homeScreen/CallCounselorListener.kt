/*
 * Singleton no-argument callback object; invoking it returns at once without any effect.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object CallCounselorListener : () -> Unit {
    override fun invoke() {
        return
    }
}
