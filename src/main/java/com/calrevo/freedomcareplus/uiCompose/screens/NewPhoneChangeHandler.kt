/*
 * Change callback for the phone-confirmation field: typed text is reduced to digits and stored as
 * the confirmed number, then compared with the digits of the first phone entry to set the
 * confirmation error and tell the view model whether submission may proceed.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

internal class NewPhoneChangeHandler(
    private val viewModel: HomeViewModel,
    private val newPhoneDelegate: MutableState<String>,
    private val phoneIsErrorDelegate: MutableState<Boolean>,
    private val confirmedPhoneDelegate: MutableState<String>,
    private val confirmPhoneIsErrorDelegate: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        val filtered = newValue.filter { it.isDigit() }
        // The first entry is flagged when it has under ten digits; this check only ever sets the
        // flag, never clears it.
        if (newPhoneDelegate.value.filter { it.isDigit() }
                .length < 10) phoneIsErrorDelegate.value = true
        // Only digits are kept, and at most ten of them are accepted
        if (filtered.length <= 10) {
            confirmedPhoneDelegate.value = filtered
            confirmPhoneIsErrorDelegate.value =
                confirmedPhoneDelegate.value != newPhoneDelegate.value.filter { it.isDigit() }
                        || ValidationUtils.containsInvalidCharacters(confirmedPhoneDelegate.value)
                        || confirmedPhoneDelegate.value.isEmpty()
            // For example, "555-123-4567" filters to ten digits and allows submit only when the
            // first entry also filters to 5551234567.
            viewModel.setAllowSubmit(
                filtered.length == 10 && !confirmPhoneIsErrorDelegate.value)
        }
    }
}
