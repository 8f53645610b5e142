/*
 * Sends a caregiver's edited contact and address details to the server in a coroutine on the IO
 * dispatcher, switching to Main for each UI state update. The spinner is raised first and lowered
 * in finally, so it clears after validation failure, server rejection or a thrown exception alike.
 * The address parts come from the view model's _addressData, not from ProfileData; only the
 * apartment comes from ProfileData. Only a response text starting with "Success" counts as
 * success, and anything else sets errorLiveData.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.calrevo.freedomcareplus.uiCompose.data.DemographicsPostData
import com.calrevo.freedomcareplus.uiCompose.data.ProfileData
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * with(vm) gives the body direct access to the view model's members, and the function returns the
 * Job from launch.
 */
fun sendProfileChanges(data: ProfileData, vm: HomeViewModel) = with(vm) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    showSpinner.value = true
                }
                // An invalid email stops here with errorLiveData set to "Email", and no request is
                // sent.
                if (!ValidationUtils.isValidEmail(data.email)) {
                    withContext(Dispatchers.Main) {
                        errorLiveData.value = "Email"
                    }
                } else {
                    // The apartment is appended only when non-empty, e.g. "12", "Main St", "4B"
                    // gives "12 Main St 4B", while empty parts give " ", which ifBlank below turns
                    // into null.
                    val street = "${_addressData.streetNumber} ${_addressData.route}" +
                            if (data.apartment.isNotEmpty()) " ${data.apartment}" else ""
                    val city = _addressData.city
                    val state = _addressData.state
                    val zip = _addressData.zip
                    // Blank optional fields are sent as null, and a missing caregiver throws,
                    // which the catch below reports as "Exception: No caregiver loaded".
                    val demoData = DemographicsPostData(
                        cgcode = cg?.caregiverCode?.toString()
                            ?: throw IllegalStateException("No caregiver loaded"),
                        email = data.email,
                        phone = data.phone.ifBlank { null },
                        mobilephone = data.mobilePhone.ifBlank { null },
                        street = street.ifBlank { null },
                        city = city.ifBlank { null },
                        state = state.ifBlank { null },
                        zip = zip.ifBlank { null }
                    )

                    val jsonResponse = server.postCgDemographics(demoData)
                    val responseData = extractResponseData(jsonResponse)

                    if (responseData.startsWith("Success")) {
                        withContext(Dispatchers.Main) {
                            showSuccessDialog.value = true
                            errorLiveData.value = null
                        }
                        // Keep the locally cached caregiver in sync with what was submitted
                        caregiver?.apply {
                            email = data.email
                            phone = data.phone
                            mobilePhone = data.mobilePhone
                            address = _addressData.toString()
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            Log.e("HomeViewModel", "Response: $responseData")
                            errorLiveData.value =
                                "Exception"
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Failures from posting or from extractResponseData also land here, so the
                    // user sees the exception message.
                    Log.e("HomeViewModel", "Error: ${e.message}")
                    errorLiveData.value =
                        "Exception: ${e.message}"
                }
            } finally {
                withContext(Dispatchers.Main) {
                    showSpinner.value = false
                }
            }
        }
    }
