package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.SupportTicket
import unnamed.SupportTicketService

// Function to submit the help ticket
suspend fun sendSupportTicket(
    ticket: SupportTicket,
    caregiverCode: String,
    context: Context,
    viewModel: HomeViewModel,
    supportSesLimitManager: SupportSesLimitManager
) {
    // Exceptions thrown while submitting land in the catch; failures reported through the callback
    // reach the else branch instead.
    try {
        // Show the spinner on the main thread before submitting
        withContext(Dispatchers.Main) {
            viewModel.showSpinner.value = true
        }

        // Instantiate the service to submit the ticket
        val ticketService = SupportTicketService()

        // Submit the ticket; the result is reported through the callback
        ticketService.submit(
            ticket,
            caregiverCode,
            context,
            { success ->
                // Perform UI-specific tasks in the main context
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    // Cleared before branching so the spinner stops on both success and failure.
                    viewModel.showSpinner.value = false

                    if (success) {
                        // Counted only after a confirmed success, so failed submissions never
                        // increase the count.
                        supportSesLimitManager.incrementFeatureCount()
                        viewModel.showSuccessDialog.value = true
                    } else {
                        // Error handling if submission fails
                        viewModel.errorLiveData.value = "Error submitting ticket"
                    }
                }
            }
        )
    } catch (e: Exception) {
        // Handle any other errors during the submission process
        withContext(Dispatchers.Main) {
            // Cleared here too, since the callback that normally hides the spinner might not run
            // after a throw.
            viewModel.showSpinner.value = false
            // The message may be null, which leaves the error value null.
            viewModel.errorLiveData.value = e.message
        }
    }
}
