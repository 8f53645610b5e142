/*
 * Builds a help request form in Compose and hands all of its state to HelpScreenNewItem, with a
 * spinner overlay shown while the view model is busy. Selections are stored as list indices, and
 * the display strings are worked out again from those indices on every recomposition. The
 * department index picks a reason list from helpReasons, and the reason index picks an entry from
 * that list. Raw "other_*" keys are then swapped for their localized text. The form's values live
 * here and change only through the callbacks passed to the child.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * Owns the form state and derives the lists, then delegates all rendering and input to
 * HelpScreenNewItem, which reports changes back through lambdas.
 */
@Composable
fun HelpScreenNew(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel()
) {

    // Reading through the delegate subscribes this composable, so a change to the view model's
    // flag triggers recomposition.
    val showSpinner by model.showSpinner
    val showSuccessDialog by model.showSuccessDialog
val limitManager = SupportSesLimitManager(LocalContext.current)
    val showDialog = remember { mutableStateOf(false) }


    // Holds null until errorLiveData emits, so the consumer must handle a null error.
    val errorState = model.errorLiveData.observeAsState()
    val context = LocalContext.current
    val openDepartmentsDropDownMenu = remember { mutableStateOf(false) }
    val openReasonsDropDownMenu = remember { mutableStateOf(false) }
    val openPatientsDropDownMenu = remember { mutableStateOf(false) }
    var commentText by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf("") }
    // A fixed cap of 350 is passed down, and remainingCharacters starts at that value and is
    // updated only by the child's callback.
    val characterLimit = 350
    var remainingCharacters by remember { mutableStateOf(characterLimit) }
    val patients = model.patients

    // Index 0 is the placeholder and the last index is the "all patients" label, with patients in
    // between; with two patients, indices 1 and 2 are names and 3 is the label.
    val patientNames = listOf(stringResource(R.string.select_patient)) + patients.map { it.fullName } + stringResource(R.string.all_patients)
    // Drops both labels and comma-joins the rest, giving "Ann, Bob" for those two patients.
    val allPatients =
        patientNames.filter { it != stringResource(R.string.all_patients) && it != stringResource(R.string.select_patient) }
            .joinToString(", ")

    // Each index starts at 0, which is the placeholder entry of its list.
    var selectedPatient by remember { mutableStateOf(0) }
    var selectedReason by remember { mutableStateOf(0) }
    var selectedDepartment by remember { mutableStateOf(0) }
    // mapOf keeps insertion order, and that order becomes the department order in the dropdown.
    // The app support list depends on MyApplication.officeID: the three listed IDs get the shorter
    // list. Payroll has no "other" entry.
    val helpReasons = mapOf(
        stringResource(R.string.care_coordination) to listOf(stringResource(R.string.select_reason), stringResource(R.string.payroll_issues), stringResource(R.string.pto_sick_time), stringResource(R.string.schedule_timesheet_help), stringResource(R.string.discharge_paperwork), stringResource(R.string.on_hold_follow_up), "other_care_coordination"),
         stringResource(R.string.app_support) to if (
            MyApplication.officeID == "11683" ||
            MyApplication.officeID == "11881" ||
            MyApplication.officeID == "12937"
        ) {
            listOf(
               stringResource(R.string.select_reason), stringResource(R.string.login),
                stringResource(R.string.daily_report), stringResource(R.string.facial_recognition), "other_app_support"
            )
        } else {
            listOf(
                 stringResource(R.string.select_reason),stringResource(R.string.login),
                 stringResource(R.string.clock_in),stringResource(R.string.clock_out),
                 stringResource(R.string.facial_recognition), stringResource(R.string.schedule_timesheets),
                 stringResource(R.string.help_instapay), "other_app_support"
            )
        },
        stringResource(R.string.payroll_support) to listOf(stringResource(R.string.select_reason),stringResource(R.string.direct_deposits), stringResource(R.string.tax_forms), stringResource(R.string.lost_check), stringResource(R.string.missing_pay))
    )
    // The placeholder takes index 0, so departments occupy indices 1 to 3.
    val helpDepartments = listOf(stringResource(R.string.select_department)) + helpReasons.keys.toList()

    // An index outside the list falls back to the placeholder.
    val selectedHelpDepartment = helpDepartments.getOrElse(selectedDepartment) { stringResource(R.string.select_department) }
    // The placeholder is not a key of helpReasons, so choosing it yields a list that holds only
    // the reason placeholder.
    val helpReasonsList = helpReasons[selectedHelpDepartment] ?: listOf(stringResource(R.string.select_reason))

    // Maps the raw "other_*" markers kept in the reason lists to localized text for display.
    val otherOptionMap = mapOf(
        "other_app_support" to stringResource(R.string.other_app_support),
        "other_care_coordination" to stringResource(R.string.other_care_coordination)
    )

    // The form resets the reason index when the department changes; an index beyond the list
    // still yields the placeholder through getOrElse. A raw "other_*" key is swapped for its
    // localized text, and any other entry is already display text.
    val selectedHelpReason = otherOptionMap[helpReasonsList.getOrElse(selectedReason) { stringResource(R.string.select_reason) }] ?: helpReasonsList.getOrElse(selectedReason) { stringResource(R.string.select_reason) }

    // Keys are the same strings used as entries in the reason lists, including the two raw
    // "other_*" markers, so an entry can be looked up directly.
    val explanationMap = mapOf(
        stringResource(R.string.login) to stringResource(R.string.explanation_login),
        stringResource(R.string.clock_in) to stringResource(R.string.explanation_clock_in),
        stringResource(R.string.clock_out) to stringResource(R.string.explanation_clock_out),
        stringResource(R.string.daily_report) to stringResource(R.string.explanation_daily_report),
        stringResource(R.string.facial_recognition) to stringResource(R.string.explanation_facial_recognition),
        stringResource(R.string.schedule_timesheets) to stringResource(R.string.explanation_schedule_timesheets),
        stringResource(R.string.help_instapay) to stringResource(R.string.explanation_instapay),
        "other_app_support" to stringResource(R.string.explanation_other),
        stringResource(R.string.payroll_issues) to stringResource(R.string.explanation_payroll_issues),
        stringResource(R.string.pto_sick_time) to stringResource(R.string.explanation_pto_sick_time),
        stringResource(R.string.schedule_timesheet_help) to stringResource(R.string.explanation_schedule_timesheet_help),
        stringResource(R.string.discharge_paperwork) to stringResource(R.string.explanation_discharge_paperwork),
        stringResource(R.string.on_hold_follow_up) to stringResource(R.string.explanation_on_hold_follow_up),
        "other_care_coordination" to stringResource(R.string.explanation_other_care),
        stringResource(R.string.payroll_resolution_team) to stringResource(R.string.explanation_payroll_resolution_team),
        stringResource(R.string.direct_deposits) to stringResource(R.string.explanation_direct_deposits),
        stringResource(R.string.tax_forms) to stringResource(R.string.explanation_tax_forms),
        stringResource(R.string.lost_check) to stringResource(R.string.explanation_lost_check),
        stringResource(R.string.missing_pay) to stringResource(R.string.explanation_missing_pay)
    )

    // A single-item lazy list lets the whole form scroll as one block.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.off_white))
    ) {
        item {
            // Every mutable value is passed both as a current value and as a setter lambda, so any
            // edit made by the child writes back into this composable's remembered state and
            // triggers recomposition.
            HelpScreenNewItem(
                modifier = modifier,
                onDismiss = onDismiss,
                errorState = errorState,
                showDialog = showDialog,
                supportSesLimitManager = limitManager,
                helpReasonsList = helpReasonsList,
                explanationMap = explanationMap,
                patients = patients,
                characterLimit = characterLimit,
                commentText = commentText,
                onCommentTextChange = { commentText = it },
                remainingCharacters = remainingCharacters,
                onRemainingCharactersChange = { remainingCharacters = it },
                openDepartmentsDropDownMenu = openDepartmentsDropDownMenu,
                helpDepartments = helpDepartments,
                selectedDepartment = selectedDepartment,
                onSelectedDepartmentChange = { selectedDepartment = it },
                selectedReason = selectedReason,
                onSelectedReasonChange = { selectedReason = it },
                openReasonsDropDownMenu = openReasonsDropDownMenu,
                selectedHelpReason = selectedHelpReason,
                otherOptionMap = otherOptionMap,
                openPatientsDropDownMenu = openPatientsDropDownMenu,
                patientNames = patientNames,
                selectedPatient = selectedPatient,
                onSelectedPatientChange = { selectedPatient = it },
                viewModel = model,
                allPatients = allPatients,
                context = context,
                errorText = errorText,
                onErrorTextChange = { errorText = it },
                showSuccessDialog = showSuccessDialog
            )
        }

    }
    // Emitted after the list and only while showSpinner is true. The full-size box with 40dp
    // bottom padding and BottomCenter alignment places the indicator near the bottom edge.
    if (showSpinner) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 40.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
            }
        }
    }
}


/**
 * Calls the screen with a no-op dismiss and the default viewModel(), so it shows the form with
 * whatever state that view model starts with.
 */
@Composable
fun HelpPagNew() {
    HelpScreenNew(onDismiss = {})
}
