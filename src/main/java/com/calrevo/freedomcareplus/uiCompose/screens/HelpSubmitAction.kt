package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import kotlin.jvm.internal.Ref

/**
 * Lambda attached to the "Submit" button inside [HelpScreen].
 *
 * Resolves the selected patient name from [patientNames] (index 0 is treated as index 1), then
 * forwards the help request to [HomeViewModel.submitHelpTicket].
 *
 * @param patientNames           ObjectRef<List<String>> — full list of patient display names.
 * @param viewModel              HomeViewModel used to submit the ticket.
 * @param englishReason          ObjectRef<String> — the resolved English reason string.
 * @param allPatients            Label sent instead of a name when the last index is chosen.
 * @param context                Android Context passed to the ViewModel.
 * @param supportSesLimitManager Manager passed to the ViewModel with the ticket.
 * @param selectedPatient        MutableState<Int> — selected patient index.
 * @param commentText            MutableState<String> — free-text comment.
 */
internal class HelpSubmitAction(
private val patientNames: Ref.ObjectRef<List<String>>,
private val viewModel: HomeViewModel,
private val englishReason: Ref.ObjectRef<String>,
private val allPatients: String,
private val context: Context,
private val supportSesLimitManager: SupportSesLimitManager,
private val selectedPatient: MutableState<Int>,
private val commentText: MutableState<String>,
) : Function0<Unit> {

/**
 * The selection is read when the button is tapped, not when this action is created.
 */
override fun invoke() {
    var selected = selectedPatient.value
    // Index 0 is never sent. It is replaced by 1, so the list needs at least two entries here.
    if (selected == 0) selected = 1
    val patientName = patientNames.element[selected]

    // With four names, a selection of 0 or 1 sends the name at index 1, and a selection of 3 sends
    // allPatients instead of that name.
    viewModel.submitHelpTicket(
        englishReason.element,
        commentText.value,
        if (selected == patientNames.element.lastIndex) allPatients else patientName,
        context.getString(R.string.AppSupportScreen_department_app_support),
        context,
        supportSesLimitManager,
    )
}

}
