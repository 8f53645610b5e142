/*
 * Renders one lazy-list item holding a support request form: a close button, an optional
 * department chooser, a reason chooser with its explanation, a patient chooser, a length-limited
 * comment field, a Send button, and the error and success dialogs. The internal HelpScreenNewItem
 * function takes plain values and change callbacks from its caller. It wraps each pair into a
 * MutableState with hoistedState, builds the private HelpScreenNewItem class from them, and runs
 * its Content in the same LazyItemScope. Content reads and writes only those holders, so each
 * selection, edit or error text goes back through the caller's callbacks, while the three menu
 * flags and the dialog flag are holders the caller passes in directly. Index 0 of the reason list,
 * and of the patient list when there are several patients, counts as nothing chosen, and Send
 * stays disabled until both are past it and the comment is not empty.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.Services.FeatureFlag
import com.calrevo.freedomcareplus.Services.FeatureFlagsService
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.components.SimpleDialog
import com.calrevo.freedomcareplus.uiCompose.components.ShowErrorAlertDialog
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import kotlin.jvm.internal.Ref

/**
 * Composable content for the new Help screen, including the department selection chooser
 */
private class HelpScreenNewItem(
    private val modifier: Modifier,
    private val onDismiss: () -> Unit,
    private val dirty: Int,
    private val errorState: State<String?>,
    private val showDialog: MutableState<Boolean>,
    private val supportSesLimitManager: SupportSesLimitManager,
    private val reasons: List<String>,
    private val reasonExplanations: Map<String, String>,
    private val patients: List<PersonRecord>,
    private val characterLimit: Int,
    private val commentText: MutableState<String>,
    private val remainingCharacters: MutableState<Int>,
    private val openDepartmentsDropDownMenu: MutableState<Boolean>,
    private val departments: List<String>,
    private val selectedDepartment: MutableState<Int>,
    private val selectedReason: MutableState<Int>,
    private val openReasonsDropDownMenu: MutableState<Boolean>,
    private val displayedReason: String,
    private val displayStrings: Map<String, String>,
    private val openPatientsDropDownMenu: MutableState<Boolean>,
    private val patientNames: List<String>,
    private val selectedPatient: MutableState<Int>,
    private val viewModel: HomeViewModel,
    private val allPatients: String,
    private val context: Context,
    private val errorText: MutableState<String>,
    private val showSuccessDialog: State<Boolean>
) {
    /**
     * Lays out a Box with the close button anchored at its top end over a centred Column holding
     * the form, then adds the dialogs after the Column. Every value shown here is read from a
     * holder, so a write through a holder or through the caller recomposes the parts that read it.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The background comes before the padding in the chain, so the 24dp bottom padding is
        // drawn in off_white as well.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(colorResource(R.color.off_white))
                .padding(bottom = 24.dp)
                .pointerInput(Unit) {
                    detectTapGestures(onPress = {
                        /* To prevent passing a press to parents */
                    })
                }
        ) {
            // onDismiss is handed straight to the button, so closing goes to the caller without
            // touching any form state or the view model.
            IconButton(
                onClick = onDismiss,
                modifier = modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            ) {
                Icon(imageVector = Icons.Default.Close, contentDescription = "Close")
            }
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    text = stringResource(R.string.support_center),
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp, bottom = 18.dp),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center
                )

                Text(
                    text = stringResource(R.string.report_issues),
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(start = 26.dp, top = 8.dp, bottom = 18.dp, end = 26.dp),
                    style = MaterialTheme.typography.titleSmall,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = modifier)

                // The department row is built only while the NewSupport flag is on. With the flag
                // off, nothing here changes selectedDepartment, and the caller's value still goes
                // to submitHelpRequest.
                if (FeatureFlagsService.isOn(FeatureFlag.NewSupport)) {
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.department),
                            modifier = modifier.fillMaxWidth(0.5f),
                            style = MaterialTheme.typography.labelLarge
                        )
                        // The bordered box, its text and its arrow button each set the same flag,
                        // so a tap anywhere on the field opens the department menu.
                        Box(
                            modifier = modifier
                                .fillMaxWidth()
                                .border(
                                    BorderStroke(
                                        width = 1.dp,
                                        color = MaterialTheme.colorScheme.outline
                                    ),
                                    shape = RoundedCornerShape(10.dp)
                                )
                                .background(
                                    colorResource(R.color.off_white)
                                )
                                .padding(0.dp)
                                .clickable {
                                    openDepartmentsDropDownMenu.value = true
                                },
                            contentAlignment = Alignment.Center
                        ) {

                            // departments[selectedDepartment.value] needs the index to be within
                            // departments; an empty list or an index past its end throws while
                            // composing.
                            ClickableText(
                                text = AnnotatedString(departments[selectedDepartment.value]),
                                modifier = modifier
                                    .align(Alignment.CenterStart)
                                    .padding(start = 24.dp),
                                onClick = {
                                    openDepartmentsDropDownMenu.value = true
                                }
                            )
                            IconButton(
                                onClick = {
                                    openDepartmentsDropDownMenu.value = true
                                },
                                modifier = modifier
                                    .align(Alignment.CenterEnd)
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_collapse_list),
                                    contentDescription = "Department Options"
                                )
                            }

                            // The menu is declared inside the bordered Box, so it opens anchored
                            // to that field. Tapping outside it only clears the open flag and
                            // leaves the department and reason as they were.
                            DropdownMenu(
                                expanded = openDepartmentsDropDownMenu.value,
                                onDismissRequest = { openDepartmentsDropDownMenu.value = false }
                            ) {
                                // Picking a department resets the reason to 0, the placeholder
                                // of the department's reason list, which disables Send and hides
                                // the explanation until a reason is chosen.
                                departments.forEachIndexed { index, option ->
                                    DropdownMenuItem(
                                        text = { Text(option) },
                                        onClick = {
                                            selectedDepartment.value = index
                                            openDepartmentsDropDownMenu.value = false
                                            selectedReason.value = 0
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                /* Row to display Reason for the Ticket and drop down list button */

                Row(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.reason_for_ticket),
                        modifier = modifier.fillMaxWidth(0.5f),
                        style = MaterialTheme.typography.labelLarge
                    )
                    // As with departments, the box, the text and the arrow all open the same
                    // reason menu.
                    Box(
                        modifier = modifier
                            .fillMaxWidth()
                            .border(
                                BorderStroke(
                                    width = 1.dp,
                                    color = MaterialTheme.colorScheme.outline
                                ),
                                shape = RoundedCornerShape(10.dp)
                            )
                            .background(
                                colorResource(R.color.off_white)
                            )
                            .padding(0.dp)
                            .clickable {
                                openReasonsDropDownMenu.value = true
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // displayedReason comes ready-made from the caller and is not looked up
                        // from selectedReason here. The caller has to derive it from the selected
                        // reason for this field to follow the menu.
                        ClickableText(
                            text = AnnotatedString(displayedReason),
                            modifier = modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 24.dp),
                            onClick = {
                                openReasonsDropDownMenu.value = true
                            }
                        )
                        IconButton(
                            onClick = {
                                openReasonsDropDownMenu.value = true
                            },
                            modifier = modifier
                                .align(Alignment.CenterEnd)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_collapse_list),
                                contentDescription = "Reason Options"
                            )
                        }

                        DropdownMenu(
                            expanded = openReasonsDropDownMenu.value,
                            onDismissRequest = { openReasonsDropDownMenu.value = false }
                        ) {
                            // Each item shows its displayStrings label, or the raw reason when the
                            // map has no entry for it. The stored selection is the index into
                            // reasons, not the label. Index 0 can be picked as well, which returns
                            // the form to nothing chosen and disables Send.
                            reasons.forEachIndexed { index, option ->
                                DropdownMenuItem(
                                    text = { Text(displayStrings[option] ?: option) },
                                    onClick = {
                                        selectedReason.value = index
                                        openReasonsDropDownMenu.value = false
                                    }
                                )
                            }
                        }
                    }
                }

                /* Display of explanation after decision of selected ticket thema */

                val hasExplanationFor = selectedReason.value > 0 &&
                        selectedReason.value < reasons.size

                // Index 0 is the "nothing chosen" slot, so it never shows an explanation. The
                // upper bound keeps reasons[selectedReason.value] in range.
                if (hasExplanationFor) {
                    // For example, with reasons = [placeholder, A, B] and selectedReason 2, the
                    // key is B and the text comes from reasonExplanations[B].
                    val selectedKey = reasons[selectedReason.value]
                    // A reason with no entry in reasonExplanations still gets a padded Text, only
                    // with blank content.
                    val explanation = reasonExplanations[selectedKey] ?: ""
                    // The explanation sits in red, small text directly under the reason row,
                    // between it and the patient chooser.
                    Text(
                        text = explanation,
                        modifier = modifier.padding(16.dp),
                        color = Color.Red,
                        style = MaterialTheme.typography.bodySmall
                    )
                }


                /* Display patient names to select from */

                if (patients.size > 1) {
                    // The patient row exists only for two or more patients. With zero or one
                    // patient, selectedPatient is neither shown nor checked by Send.
                    Spacer(modifier = modifier)
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.patient_label),
                            modifier = modifier.fillMaxWidth(0.5f),
                            style = MaterialTheme.typography.labelLarge
                        )
                        Box(
                            modifier = modifier
                                .fillMaxWidth()
                                .border(
                                    BorderStroke(
                                        width = 1.dp,
                                        color = MaterialTheme.colorScheme.outline
                                    ),
                                    shape = RoundedCornerShape(10.dp)
                                )
                                .background(
                                    colorResource(R.color.off_white)
                                )
                                .padding(0.dp)
                                .clickable {
                                    openPatientsDropDownMenu.value = true
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The row is gated on patients.size but indexes patientNames, so
                            // selectedPatient must be within patientNames, and the two lists have
                            // to match in length for the gate to mean anything.
                            ClickableText(
                                text = AnnotatedString(patientNames[selectedPatient.value]),
                                modifier = modifier
                                    .align(Alignment.CenterStart)
                                    .padding(start = 24.dp),
                                onClick = {
                                    openPatientsDropDownMenu.value = true
                                }
                            )
                            IconButton(
                                onClick = {
                                    openPatientsDropDownMenu.value = true
                                },
                                modifier = modifier
                                    .align(Alignment.CenterEnd)
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_collapse_list),
                                    contentDescription = "Patient Options"
                                )
                            }

                            DropdownMenu(
                                expanded = openPatientsDropDownMenu.value,
                                onDismissRequest = { openPatientsDropDownMenu.value = false },
                            ) {
                                // The selection is stored as the index into patientNames. As with
                                // reasons, index 0 can be picked and then blocks Send when there
                                // are several patients.
                                patientNames.forEachIndexed { index, option ->
                                    DropdownMenuItem(
                                        text = { Text(option) },
                                        onClick = {
                                            selectedPatient.value = index
                                            openPatientsDropDownMenu.value = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }


                // The key includes the two holders from hoistedState. Those are new objects each
                // time the outer function runs and compare by identity, so HelpCommentTextChange
                // is rebuilt then and always writes into the holders of the current composition.
                // The field label is built from modifier, dirty and remainingCharacters in the
                // same way, through a HelpRemainingCharactersText instance invoked in place.
                val onChange = remember(characterLimit, commentText, remainingCharacters) {
                    HelpCommentTextChange(characterLimit, commentText, remainingCharacters)
                }

                /* The whole patient description text field */

                OutlinedTextField(
                    value = commentText.value,
                    onValueChange = onChange,
                    modifier = modifier
                        .fillMaxWidth()
                        .height(240.dp)
                        .animateContentSize()
                        .padding(16.dp),
                    label = { HelpRemainingCharactersText(modifier, dirty, remainingCharacters)() },
                    placeholder = { Text(text = stringResource(R.string.describe_case)) },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Done
                    )
                )

                /* Button to send the ticket */
                val isButtonEnabled =
                    selectedReason.value > 0 &&
                            commentText.value.isNotEmpty() &&
                            (patients.size <= 1 || selectedPatient.value > 0)

                val buttonColors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.button_red)
                )
                // Send is enabled only when the reason index is above 0, the comment is not empty,
                // and, with two or more patients, the patient index is above 0. For example,
                // reason 2 with text "x" and three patients at selectedPatient 0 stays disabled,
                // while the same input with one patient is enabled. The click hands the lists and
                // the live holders to submitHelpRequest, so it reads their values at click time.
                Button(
                    onClick = {
                        submitHelpRequest(
                            patientNames, viewModel, reasons, allPatients,
                            departments, context, supportSesLimitManager,
                            selectedPatient, selectedReason, commentText,
                            selectedDepartment
                        )
                    },
                    enabled = isButtonEnabled,
                    colors = buttonColors
                ) {
                    Text(stringResource(R.string.send_ticket_button))
                }
            }

            /* Check error status and display error in alert dialog */

            errorState.value?.let {
                // An errorState of "500" is shown as the send_failed text; any other value is
                // appended to the error_label text, so "404" yields that label followed by 404.
                // The text is written into errorText while composing, which through hoistedState
                // also calls onErrorTextChange.
                errorText.value = if (it == "500") {
                    stringResource(R.string.send_failed)
                } else {
                    stringResource(R.string.error_label) + it
                }
                // The alert stays as long as errorState holds a value. Closing it builds a
                // HelpResetErrorAction from the view model and invokes it at once.
                ShowErrorAlertDialog(message = errorText.value) {
                    HelpResetErrorAction(viewModel)()
                }
            }

            /* Open the SimpleDialog window once the success state is set */

            if (showSuccessDialog.value) {
                // This only ever sets showDialog to true, never false. While showSuccessDialog
                // stays true, each recomposition sets it again.
                showDialog.value = true
            }

            /* Details for SimpleDialog window */

            if (showDialog.value) {
                // When supportSesLimitManager reports that one request remains, the limit notice
                // is added to the message after a blank line.
                val remainingHint = if (supportSesLimitManager.oneRequestRemains())
                    "\n\n" + stringResource(R.string.limit_one_remaining) else ""
                // showDialog is passed as openDialog, so SimpleDialog gets the holder itself
                // rather than its current value. OK runs a HelpDismissAction built from that same
                // holder wrapped in a Ref.ObjectRef, the view model and onDismiss.
                SimpleDialog(
                    openDialog = showDialog,
                    title = stringResource(R.string.submission_dialog_title),
                    msg = stringResource(R.string.submission_dialog_message) +
                            remainingHint,
                    positiveLabel = stringResource(R.string.btn_ok),
                    negativeLabel = "",
                    onClickOk = HelpDismissAction(Ref.ObjectRef<MutableState<Boolean>>().apply { element = showDialog }, viewModel, onDismiss)
                )
            }
        }
    }

}

/**
 * The help form as HelpScreenNew hoists it: plain values, each with its change callback. Every
 * value and its callback are joined into one state holder, so the form above reads the value and
 * its writes reach the caller.
 */
@Composable
internal fun LazyItemScope.HelpScreenNewItem(
    modifier: Modifier,
    onDismiss: () -> Unit,
    errorState: State<String?>,
    showDialog: MutableState<Boolean>,
    supportSesLimitManager: SupportSesLimitManager,
    helpReasonsList: List<String>,
    explanationMap: Map<String, String>,
    patients: List<PersonRecord>,
    characterLimit: Int,
    commentText: String,
    onCommentTextChange: (String) -> Unit,
    remainingCharacters: Int,
    onRemainingCharactersChange: (Int) -> Unit,
    openDepartmentsDropDownMenu: MutableState<Boolean>,
    helpDepartments: List<String>,
    selectedDepartment: Int,
    onSelectedDepartmentChange: (Int) -> Unit,
    selectedReason: Int,
    onSelectedReasonChange: (Int) -> Unit,
    openReasonsDropDownMenu: MutableState<Boolean>,
    selectedHelpReason: String,
    otherOptionMap: Map<String, String>,
    openPatientsDropDownMenu: MutableState<Boolean>,
    patientNames: List<String>,
    selectedPatient: Int,
    onSelectedPatientChange: (Int) -> Unit,
    viewModel: HomeViewModel,
    allPatients: String,
    context: Context,
    errorText: String,
    onErrorTextChange: (String) -> Unit,
    showSuccessDialog: Boolean,
) {
    // A new form and new holders are built on each call, and each holder starts from the value
    // passed in at that moment, so the caller owns all form state and this item keeps none between
    // recompositions. dirty is always 0 from this wrapper. showSuccessDialog goes through
    // rememberUpdatedState so that Content can read it as a State.
    val form = HelpScreenNewItem(
        modifier, onDismiss, 0, errorState, showDialog, supportSesLimitManager,
        helpReasonsList, explanationMap, patients, characterLimit,
        hoistedState(commentText, onCommentTextChange),
        hoistedState(remainingCharacters, onRemainingCharactersChange),
        openDepartmentsDropDownMenu, helpDepartments,
        hoistedState(selectedDepartment, onSelectedDepartmentChange),
        hoistedState(selectedReason, onSelectedReasonChange),
        openReasonsDropDownMenu, selectedHelpReason, otherOptionMap,
        openPatientsDropDownMenu, patientNames,
        hoistedState(selectedPatient, onSelectedPatientChange),
        viewModel, allPatients, context,
        hoistedState(errorText, onErrorTextChange),
        rememberUpdatedState(showSuccessDialog)
    )
    // with(form) provides the form as dispatch receiver for the member extension Content, while
    // this function's own LazyItemScope serves as its extension receiver.
    with(form) { Content() }
}

/**
 * A state holder over a value owned by the caller. A write is kept here, so a read straight after
 * it sees the new value, and is handed to onChange.
 */
private fun <T> hoistedState(current: T, onChange: (T) -> Unit): MutableState<T> =
    object : MutableState<T> {
        // held starts as the caller's value and lives only as long as this holder object, which is
        // replaced on the next call of the outer function.
        private var held = current
        override var value: T
            get() = held
            set(newValue) {
                // held is updated before onChange runs, so a read inside onChange, or straight
                // after the write in the same pass, already sees the new value. For example, after
                // writing "ab" to commentText, a read returns "ab" before the caller has
                // recomposed.
                held = newValue
                onChange(newValue)
            }

        // Supports destructuring, as in val (v, set) = holder, where v is the current held value.
        override fun component1(): T = value
        // The setter goes through value rather than held, so a write made by destructuring also
        // reaches onChange.
        override fun component2(): (T) -> Unit = { value = it }
    }
