package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Maneja la lógica de visualización del ícono de confirmación del teléfono móvil.
 *
 * Muestra un ícono de error o de éxito en función de la coincidencia entre
 * [confirmedMobilePhone] y [newMobilePhone].
 *
 * @property confirmedMobilePhone Estado que contiene el número de teléfono confirmado.
 * @property newMobilePhone Estado que contiene el nuevo número de teléfono ingresado.
 */
private class MobileConfirmIcon(
    private val confirmedMobilePhone: MutableState<String>,
    private val newMobilePhone: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // An empty confirmation that differs from the new number still shows the error icon. When
        // both values are empty, no icon is shown.
        if (confirmedMobilePhone.value != newMobilePhone.value) {
            ErrorIcon()
        } else if (confirmedMobilePhone.value == newMobilePhone.value && confirmedMobilePhone.value.isNotEmpty()) {
            SuccessIcon()
        }
    }
}
