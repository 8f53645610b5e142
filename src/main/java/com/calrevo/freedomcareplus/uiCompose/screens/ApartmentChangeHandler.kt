/*
 * Handles edits to the apartment field: it caps the input length, flags invalid characters, and
 * allows submitting only when neither the apartment nor the address error flag is set.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

class ApartmentChangeHandler(
    private val maxAptCharLimit: Int,
    private val viewModel: HomeViewModel,
    private val newApartment: MutableState<String>,
    private val apartmentIsError: MutableState<Boolean>,
    private val addressIsError: State<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Longer input is cut rather than rejected, so with a limit of 5, "Apt 12B" is stored as
        // "Apt 1".
        newApartment.value = it.take(maxAptCharLimit)
        apartmentIsError.value = ValidationUtils.containsInvalidCharacters(newApartment.value)
        // The apartment belongs to the new address, so both must be valid to submit.
        viewModel.setAllowSubmit(!apartmentIsError.value && !addressIsError.value)
    }
}
