package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Ícono de estado para el campo Confirmar Email.
 *
 * Muestra [ErrorIcon] cuando el email confirmado no coincide con el nuevo email,
 * y [SuccessIcon] cuando ambos campos coinciden y no están vacíos.
 *
 * @property confirmedEmail Estado que contiene el email confirmado.
 * @property newEmail Estado que contiene el nuevo email (valor de referencia).
 */
private class ConfirmEmailIcon(
    private val confirmedEmail: MutableState<String>,
    private val newEmail: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // A mismatch shows the error icon even when the confirmation is empty. When both values
        // are empty, no icon is shown.
        if (confirmedEmail.value != newEmail.value) {
            ErrorIcon()
        } else if (confirmedEmail.value == newEmail.value && confirmedEmail.value.isNotEmpty()) {
            SuccessIcon()
        }
    }
}
