package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * Send button of the new help form. The selections are read when it is tapped. The patient is
 * picked as in HelpSubmitAction: index 0 counts as the first patient and the last entry sends
 * allPatients. Without a chosen department the ticket goes to app support.
 */
internal fun submitHelpRequest(
    patientNames: List<String>,
    viewModel: HomeViewModel,
    reasons: List<String>,
    allPatients: String,
    departments: List<String>,
    context: Context,
    supportSesLimitManager: SupportSesLimitManager,
    selectedPatient: MutableState<Int>,
    selectedReason: MutableState<Int>,
    commentText: MutableState<String>,
    selectedDepartment: MutableState<Int>,
) {
    var selected = selectedPatient.value
    if (selected == 0) selected = 1
    val patientName = if (selected >= patientNames.lastIndex) allPatients else patientNames[selected]
    val department = if (selectedDepartment.value in 1..departments.lastIndex) {
        departments[selectedDepartment.value]
    } else {
        context.getString(R.string.AppSupportScreen_department_app_support)
    }
    viewModel.submitHelpTicket(
        reasons.getOrElse(selectedReason.value) { "" },
        commentText.value,
        patientName,
        department,
        context,
        supportSesLimitManager,
    )
}
