package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

/**
 * Lambda de cambio de valor del campo Apellidos.
 *
 * Actualiza el estado del apellido sin aplicar validación de contenido.
 *
 * @property lastname Estado que contiene los apellidos.
 */
private class LastnameChangeHandler(private val lastname: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Stored exactly as typed, with no trimming and no length limit.
        lastname.value = value
    }
}
