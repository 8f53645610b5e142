/*
 * Composable indicator comparing the raw confirmed and new phone strings: an error icon while they
 * differ, a success icon when they match and are non-empty, and nothing when both are empty.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PhoneMatchIcon(
    private val confirmedPhoneDelegate: MutableState<String>,
    private val newPhoneDelegate: MutableState<String>
) {
    @Composable
    fun Content() {

            if (confirmedPhoneDelegate.value != newPhoneDelegate.value) {
                ErrorIcon()
            } else if (confirmedPhoneDelegate.value == newPhoneDelegate.value && confirmedPhoneDelegate.value
                    .isNotEmpty()
            ) {
                SuccessIcon()
            }

    }
}
