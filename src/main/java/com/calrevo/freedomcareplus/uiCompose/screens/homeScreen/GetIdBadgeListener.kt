/*
 * Singleton (Boolean) -> Unit callback that ignores its flag and returns without effect.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object GetIdBadgeListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        return
    }
}
