package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

/**
 * Lambda de cambio de valor para el campo Confirmar Email.
 *
 * Valida que el email confirmado coincida con el nuevo email ingresado y
 * tenga un formato válido; actualiza el estado de error y el botón de envío.
 *
 * @property maxEmailCharLimit Número máximo de caracteres permitidos.
 * @property viewModel Fuente de estado de la pantalla Home.
 * @property confirmedEmail Estado del email confirmado.
 * @property newEmail Estado del nuevo email (valor de referencia).
 * @property confirmEmailIsError Estado de error del campo Confirmar Email.
 */
private class ConfirmEmailChangeHandler(
    private val maxEmailCharLimit: Int,
    private val viewModel: HomeViewModel,
    private val confirmedEmail: MutableState<String>,
    private val newEmail: MutableState<String>,
    private val confirmEmailIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Truncated to the limit, so the stored confirmation never exceeds maxEmailCharLimit.
        confirmedEmail.value = value.take(maxEmailCharLimit)
        // An empty confirmation is always an error, even when the new email is also empty.
        confirmEmailIsError.value = confirmedEmail.value != newEmail.value || confirmedEmail.value.isEmpty() ||
                ValidationUtils.containsInvalidCharacters(confirmedEmail.value) || !ValidationUtils.isValidEmail(confirmedEmail.value)
        // Submit depends only on this field's error state. The new email's own error flag is not
        // consulted here.
        viewModel.setAllowSubmit(!confirmEmailIsError.value)
    }
}
