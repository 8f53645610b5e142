package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

/**
 * Lambda de cambio de valor para el campo Confirmar teléfono móvil.
 *
 * Conserva solo los dígitos, acepta como máximo 10 y valida que coincida con
 * el nuevo teléfono móvil; actualiza además el botón de envío.
 */
private class ConfirmMobilePhoneChangeHandler(
    private val viewModel: HomeViewModel,
    private val newMobilePhone: MutableState<String>,
    private val mobileIsError: MutableState<Boolean>,
    private val confirmedMobilePhone: MutableState<String>,
    private val confirmMobileIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keeps only digits, so "(555) 123-4567" becomes "5551234567" and formatting characters
        // never reach the stored value.
        val newValue = value.filter { it.isDigit() }
        val newMobileValue = newMobilePhone.value.filter { it.isDigit() }
        // This handler only raises the mobile error flag and never clears it.
        if (newMobileValue.length < 10) {
            mobileIsError.value = true
        }
        // Input with more than 10 digits is ignored, not truncated, so an 11-digit paste leaves
        // the previous value unchanged.
        if (newValue.length <= 10) {
            confirmedMobilePhone.value = newValue
            confirmMobileIsError.value = confirmedMobilePhone.value != newMobileValue ||
                ValidationUtils.containsInvalidCharacters(confirmedMobilePhone.value)
            // Submit is allowed only with exactly 10 digits and a matching, error-free
            // confirmation.
            viewModel.setAllowSubmit(newValue.length == 10 && !confirmMobileIsError.value)
        }
    }
}
