/*
 * Singleton Boolean supplier whose invoke answers false on every call, consulting no state.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object HaveCameraAudioPermissions : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
