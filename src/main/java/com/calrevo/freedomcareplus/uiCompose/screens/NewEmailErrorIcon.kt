package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Ícono de error para el campo Nuevo Email.
 *
 * Se muestra cuando [newEmail] está vacío.
 *
 * @property newEmail Estado que contiene el nuevo email ingresado.
 */
private class NewEmailErrorIcon(
    private val newEmail: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Only an empty value triggers this icon, so a malformed non-empty email shows nothing
        // here.
        if (newEmail.value.isEmpty()) {
            ErrorIcon()
        }
    }
}
