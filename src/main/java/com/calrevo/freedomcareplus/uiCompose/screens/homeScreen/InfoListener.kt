/*
 * Singleton (Int) -> Unit function object; invoke drops the integer and returns immediately.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object InfoListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
