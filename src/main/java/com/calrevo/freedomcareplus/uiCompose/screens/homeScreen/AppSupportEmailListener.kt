/*
 * Singleton (EmailData) -> Unit function object whose invoke ignores its argument and returns.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import com.calrevo.freedomcareplus.uiCompose.data.EmailData

object AppSupportEmailListener : (EmailData) -> Unit {
    override fun invoke(it: EmailData) {
        return
    }
}
