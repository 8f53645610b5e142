/*
 * Singleton function object taking an Int, which it discards before returning without effect.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object DailyNotesListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
