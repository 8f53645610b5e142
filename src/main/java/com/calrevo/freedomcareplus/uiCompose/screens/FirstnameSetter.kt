/*
 * Callback that writes each new first-name text into the wrapped Compose state.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

internal class FirstnameSetter(private val firstnameDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        firstnameDelegate.value = it
    }

}
