/*
 * Reduces phone input to its digits and stores them only while there are at most ten. It then sets
 * the phone error flag and tells the view model whether submitting is allowed.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

class PhoneChangeHandler(
    private val viewModel: HomeViewModel,
    private val newPhone: MutableState<String>,
    private val newMobilePhone: MutableState<String>,
    private val phoneIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Keep only digits and ignore input beyond a 10-digit number
        val onlyDigits = newValue.filter { it.isDigit() }
        // If the digits would exceed ten, the edit is dropped and the field keeps its old value,
        // so the 11 digits in "(555) 123-45678" change nothing.
        if (onlyDigits.length <= 10) {
            newPhone.value = onlyDigits
            val newIsPhoneError = when {
                // A partial number is an error, so only exactly ten digits can clear the flag;
                // "555-1234" gives 7 digits and stays in error.
                onlyDigits.length < 10 -> true
                ValidationUtils.containsInvalidCharacters(newPhone.value) -> true
                newPhone.value.isEmpty() && newMobilePhone.value.isEmpty() -> true
                else -> false
            }
            phoneIsError.value = newIsPhoneError
            viewModel.setAllowSubmit(!phoneIsError.value)
        }
    }
}
