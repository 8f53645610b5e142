/*
 * Change callback for a mobile-number field: the text is stripped to digits, stored if it holds at
 * most ten, flagged as an error when fewer than ten remain or the validation utility rejects it,
 * and the error flag's inverse tells the view model whether submission is allowed.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

internal class MobilePhoneChangeHandler(
    private val viewModel: HomeViewModel,
    private val newMobilePhoneDelegate: MutableState<String>,
    private val mobileIsErrorDelegate: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        val filtered = newValue.filter { it.isDigit() }
        // Longer input is dropped, so the stored value and flags keep their previous state.
        if (filtered.length <= 10) {
            newMobilePhoneDelegate.value = filtered
            mobileIsErrorDelegate.value = filtered.length < 10 || ValidationUtils.containsInvalidCharacters(newMobilePhoneDelegate.value)
            viewModel.setAllowSubmit(!mobileIsErrorDelegate.value)
        }
    }
}
