/*
 * Singleton callback accepting an Int, which invoke ignores before returning without effect.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

object PayrollListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        return
    }
}
