/*
 * Re-checks the address each time the address field changes, stores the result in the shared error
 * flag, and tells HomeViewModel whether submitting is allowed.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

class AddressChangeHandler(
    private val placeAddressState: State<String>,
    private val viewModel: HomeViewModel,
    private val newAddress: MutableState<String>,
    private val addressIsError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Checks the value already held in newAddress; the text passed to invoke is not read.
        val newAddressValue: String = newAddress.value
        // An empty address is always an error, and a non-empty one is valid only if the lookup
        // result and addressData both agree.
        val newIsAddressError = if (newAddressValue.isNotEmpty()) {
            // "Invalid" marks a place lookup that could not be resolved
            val addressValid: Boolean = placeAddressState.value != "Invalid" && viewModel.addressData.isValid
            !addressValid
        } else {
            true
        }

        addressIsError.value = newIsAddressError
        viewModel.setAllowSubmit(!addressIsError.value)
    }
}
