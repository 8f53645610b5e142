/*
 * Singleton no-argument function object; each invoke call returns immediately and changes nothing.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object StartGetSignatureListener : () -> Unit {
    override fun invoke() {
        return
    }
}
