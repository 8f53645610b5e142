package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

/**
 * Lambda de cambio de valor para el campo Email.
 *
 * Actualiza el estado del email nuevo ingresado y valida su formato;
 * controla además el estado de habilitación del botón de envío.
 *
 * @property maxEmailCharLimit Número máximo de caracteres permitidos.
 * @property viewModel Fuente de estado de la pantalla Home.
 * @property newEmail Estado del nuevo email ingresado.
 * @property emailIsError Estado de error del campo Email.
 */
private class NewEmailChangeHandler(
    private val maxEmailCharLimit: Int,
    private val viewModel: HomeViewModel,
    private val newEmail: MutableState<String>,
    private val emailIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Long input is truncated, not rejected. With a limit of 50, a 60-character paste keeps
        // the first 50 characters.
        newEmail.value = value.take(maxEmailCharLimit)
        // Validation runs on the truncated value that was just stored.
        emailIsError.value = ValidationUtils.containsInvalidCharacters(newEmail.value) || !ValidationUtils.isValidEmail(newEmail.value)
        // An empty value never allows submit, whatever the validators return.
        viewModel.setAllowSubmit(newEmail.value.isNotEmpty() && !emailIsError.value)
    }
}
