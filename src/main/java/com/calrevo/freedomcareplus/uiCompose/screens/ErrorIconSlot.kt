/*
 * Composable slot that shows ErrorIcon only while the address error flag is true, and recomposes
 * when that state changes.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ErrorIconSlot(
    private val addressIsError: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (addressIsError.value) {
            ErrorIcon()
        }
    }
}
