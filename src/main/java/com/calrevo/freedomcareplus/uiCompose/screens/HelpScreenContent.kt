/*
 * Renders a support-request form as one lazy-list item and reacts to the outcome of submitting it.
 * Every piece of state lives in objects the caller passes in: MutableState holders, Ref.ObjectRef
 * wrappers and plain values. The class only reads and writes them, and it recomposes when the
 * Compose states it reads change. The user picks a reason by index, picks a patient only when
 * there is more than one, and types a capped description. Submitting builds an email through
 * MakeEmail, hands it to viewModel.submitEmail and counts the request on supportSesLimitManager.
 * The caller-supplied errorState and showSuccessDialog then decide whether an error dialog or a
 * confirmation dialog appears.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import androidx.compose.animation.animateContentSize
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
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.components.SimpleDialog
import com.calrevo.freedomcareplus.uiCompose.components.ShowErrorAlertDialog
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import kotlin.jvm.internal.Ref

// Lazy list item of the help screen: support form with reason and patient pickers, description and submit button.
internal class HelpScreenContent(
    private val modifier: Modifier,
    private val onDismiss: () -> Unit,
    private val errorState: State<String?>,
    private val showDialog: Ref.ObjectRef<MutableState<Boolean>>,
    private val supportSesLimitManager: SupportSesLimitManager,
    private val patients: Ref.ObjectRef<List<PersonRecord>>,
    private val characterLimit: Int,
    private val commentText: MutableState<String>,
    private val remainingCharacters: MutableState<Int>,
    private val openReasonsDropDownMenu: MutableState<Boolean>,
    private val displayedReason: String,
    private val localizedReasons: List<String>,
    private val selectedReason: MutableState<Int>,
    private val openPatientsDropDownMenu: MutableState<Boolean>,
    private val patientNames: Ref.ObjectRef<List<String>>,
    private val selectedPatient: MutableState<Int>,
    private val viewModel: HomeViewModel,
    private val englishReason: Ref.ObjectRef<String>,
    private val allPatients: String,
    private val context: Context,
    private val errorText: MutableState<String>,
    private val showSuccessDialog: State<Boolean>
) {

    /**
     * Draws the whole form inside the given lazy item scope, although the scope itself is never
     * used. Each child element starts from the same caller-supplied modifier and adds to it, so
     * whatever the caller put on that modifier is applied to every element here, not only to the
     * outer box.
     */
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        // ========== LOCAL VARIABLES ==========
        val helpScreenModifier = modifier
                .fillMaxSize()
                .background(colorResource(id = com.calrevo.freedomcareplus.R.color.off_white))
                .padding(bottom = 24.dp)
            .pointerInput(Unit) { 
                // The handler is empty, so taps that land on the form's background are caught by
                // this box and do nothing.
                detectTapGestures { }
            }
        // The Box layers three things: the close button over the form column, the optional error
        // dialog and the optional confirmation dialog. All are drawn from the same composition
        // pass.
        Box(modifier = helpScreenModifier) {
            // This button calls onDismiss directly and does not reset any of the passed-in state.
            // Whatever the user picked or typed is still there if the caller shows the form again
            // with the same holders.
            IconButton(
                onClick = onDismiss,
                modifier = modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
            ) {
                // There is no content description, so accessibility services get no label for this
                // close icon.
                Icon(imageVector = Icons.Default.Close, contentDescription = null)
            }

            // Holds the form fields in order: title, explanation, reason row, optional patient
            // row, description field and submit button.
            Column(
                modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ========== LOCAL VARIABLES ==========
                val helpCenterTitleModifier = modifier.fillMaxWidth().padding(top = 20.dp, bottom = 18.dp)
                // The heading text comes from the support_center string resource.
                Text(
                    text = stringResource(id = com.calrevo.freedomcareplus.R.string.support_center),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    modifier = helpCenterTitleModifier
                )

                // ========== LOCAL VARIABLES ==========
                val descriptionModifier = modifier.fillMaxWidth().padding(start = 26.dp, top = 8.dp, end = 26.dp, bottom = 18.dp)
                // An explanatory line is shown under the heading, with wider side padding than the
                // title.
                Text(
                    text = stringResource(id = com.calrevo.freedomcareplus.R.string.report_issues),
                    style = MaterialTheme.typography.titleSmall,
                    textAlign = TextAlign.Center,
                    modifier = descriptionModifier
                )

                // No size is given, so this spacer takes only whatever size the shared modifier
                // already carries.
                Spacer(modifier = modifier)
                // ========== LOCAL VARIABLES ==========
                val reasonRowModifier = modifier.fillMaxWidth().padding(16.dp)
                // The reason row puts a label in half the width and the dropdown box in the
                // remaining space.
                Row(
                    modifier = reasonRowModifier,
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // ========== LOCAL VARIABLES ==========
                    val reasonLabelModifier = modifier.fillMaxWidth(0.5f)
                    // The fillMaxWidth(0.5f) modifier gives the label half of the row's width,
                    // leaving the other half for the dropdown box.
                    Text(
                        text = stringResource(id = com.calrevo.freedomcareplus.R.string.reason_for_ticket),
                        style = MaterialTheme.typography.labelLarge,
                        modifier = reasonLabelModifier
                     )
                    // ========== LOCAL VARIABLES ==========
                    val dropdownBoxModifier = modifier.fillMaxWidth()
                                    .border(
                                        width = 1.dp,
                                        color = MaterialTheme.colorScheme.outline,
                                        shape = RoundedCornerShape(10.dp)
                                    )
                                    .background(
                                        colorResource(R.color.off_white)
                                    )
                                    .padding(0.dp)

                    // The box, the text inside it and the arrow button all toggle the same
                    // openReasonsDropDownMenu flag. A tap anywhere on the control therefore opens
                    // the menu when it is closed and closes it when it is open.
                    Box(
                        modifier = dropdownBoxModifier
                            .clickable { openReasonsDropDownMenu.value = !openReasonsDropDownMenu.value },
                        contentAlignment = Alignment.Center
                    ) {
                        // displayedReason is a constructor value, not state. Picking a menu entry
                        // changes selectedReason, but this text only changes when the caller
                        // builds the item again with a new string.
                        ClickableText(
                            text = AnnotatedString(displayedReason),
                            modifier = modifier
                                    .align(Alignment.CenterStart)
                                    .padding(start = 24.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                            onClick = { openReasonsDropDownMenu.value = !openReasonsDropDownMenu.value }
                        )
                        // The arrow button sits at the right edge and duplicates the box's toggle,
                        // so the icon area reacts the same way as the rest of the control.
                        IconButton(
                            onClick = { openReasonsDropDownMenu.value = !openReasonsDropDownMenu.value },
                            modifier = modifier
                                .align(Alignment.CenterEnd)
                        ) {
                            // No content description is given for the arrow icon.
                            Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
                        }

                        // One menu entry is created per element of localizedReasons, and each
                        // entry's list position becomes the stored selectedReason. The entry whose
                        // index equals the current selection is tinted with button_red; the others
                        // use Color.Unspecified, which leaves the menu's default text colour in
                        // place. Dismissing the menu from outside forces the flag to false instead
                        // of toggling it.
                        DropdownMenu(
                            expanded = openReasonsDropDownMenu.value,
                            onDismissRequest = { openReasonsDropDownMenu.value = false },
                            modifier = Modifier,
                            offset = DpOffset.Zero,
                            content = {
                                localizedReasons.forEachIndexed { index, reason ->
                                    DropdownMenuItem(
                                        text = { BasicText(text = reason) },
                                        onClick = {
                                            selectedReason.value = index
                                            openReasonsDropDownMenu.value = false
                                        },
                                        leadingIcon = null,
                                        trailingIcon = null,
                                        enabled = true,
                                        colors = MenuDefaults.itemColors(
                                            textColor = if (selectedReason.value == index) colorResource(id = R.color.button_red) else Color.Unspecified
                                        ),
                                        contentPadding = androidx.compose.material3.MenuDefaults.DropdownMenuItemContentPadding
                                    )
                                }
                            }
                        )

                    }
                }

                // The patient picker is composed only when patients holds two or more records.
                // With zero or one record, no patient can be chosen, and the submit logic treats
                // that case as not needing a choice.
                if (patients.element.size > 1) {
                    // Same unsized spacer as above the reason row, shown only together with the
                    // patient row.
                    Spacer(modifier = modifier)
                    // ========== LOCAL VARIABLES ==========
                    val patientRowModifier = modifier.fillMaxWidth().padding(16.dp)
                    // Mirrors the reason row, but its state lives in openPatientsDropDownMenu and
                    // selectedPatient.
                    Row(
                        modifier = patientRowModifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // ========== LOCAL VARIABLES ==========
                        val patientLabelModifier = modifier.fillMaxWidth(0.5f)
                        // As in the reason row, the patient label takes half of the row's width.
                        Text(
                            text = stringResource(id = com.calrevo.freedomcareplus.R.string.patient_label),
                            style = MaterialTheme.typography.labelLarge,
                            modifier = patientLabelModifier
                         )
                        // ========== LOCAL VARIABLES ==========
                        val patientDropdownBoxModifier = modifier.fillMaxWidth()
                                        .border(
                                            width = 1.dp,
                                            color = MaterialTheme.colorScheme.outline,
                                            shape = RoundedCornerShape(10.dp)
                                        )
                                        .background(
                                            colorResource(R.color.off_white)
                                        )
                                        .padding(0.dp)

                        // Tapping the patient box toggles its menu flag, like the reason box.
                        Box(
                            modifier = patientDropdownBoxModifier
                                .clickable { openPatientsDropDownMenu.value = !openPatientsDropDownMenu.value },
                            contentAlignment = Alignment.Center
                        ) {
                            // This text reads patientNames.element at selectedPatient.value, so
                            // that index must always be valid for the names list. For example,
                            // with three names, selectedPatient.value must stay within 0..2.
                            // Unlike the reason text, this label follows the current selection on
                            // each recomposition.
                            ClickableText(
                                text = AnnotatedString(patientNames.element[selectedPatient.value]),
                                modifier = modifier
                                        .align(Alignment.CenterStart)
                                        .padding(start = 24.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                                onClick = { openPatientsDropDownMenu.value = !openPatientsDropDownMenu.value }
                            )
                            // This arrow button toggles the same flag as the patient box.
                            IconButton(
                                onClick = { openPatientsDropDownMenu.value = !openPatientsDropDownMenu.value },
                                modifier = modifier
                                    .align(Alignment.CenterEnd)
                            ) {
                                // No content description is given for this arrow icon either.
                                Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
                            }

                            // One entry is created per name in patientNames.element, and the
                            // tapped entry's index is stored in selectedPatient. The selected
                            // entry gets the button_red text colour, as in the reason menu.
                            DropdownMenu(
                                expanded = openPatientsDropDownMenu.value,
                                onDismissRequest = { openPatientsDropDownMenu.value = false },
                                modifier = Modifier,
                                offset = DpOffset.Zero,
                                content = {
                                    patientNames.element.forEachIndexed { index, patientName ->
                                        DropdownMenuItem(
                                            text = { BasicText(text = patientName) },
                                            onClick = {
                                                selectedPatient.value = index
                                                openPatientsDropDownMenu.value = false
                                            },
                                            leadingIcon = null,
                                            trailingIcon = null,
                                            enabled = true,
                                            colors = MenuDefaults.itemColors(
                                                textColor = if (selectedPatient.value == index) colorResource(id = R.color.button_red) else Color.Unspecified
                                            ),
                                            contentPadding = androidx.compose.material3.MenuDefaults.DropdownMenuItemContentPadding
                                        )
                                    }
                                }
                            )
                        
                        }
                    }

                
                }

                // ========== LOCAL VARIABLES ==========
                val OutlinedTextFieldValue = commentText.value

                // ========== LOCAL VARIABLES ==========
                val OutlinedTextFieldModifier = modifier.fillMaxWidth().height(240.dp).animateContentSize().padding(16.dp)
                // Multi-line description field, 240 dp tall, bound to commentText. The label
                // column shows the field title together with the live remaining-character count.
                OutlinedTextField(
                    value = OutlinedTextFieldValue,
                    onValueChange = { newText ->
                        if (newText.length <= characterLimit) {
                            // An edit is accepted only when the new text is at most characterLimit
                            // characters long. Longer input, such as a paste that would reach 510
                            // characters with a limit of 500, is dropped whole, and the field
                            // keeps its previous text.
                            commentText.value = newText
                            // The counter is recomputed from the accepted text. With a limit of
                            // 500 and 480 characters typed, it becomes 20, and at exactly 500
                            // characters it becomes 0.
                            remainingCharacters.value = characterLimit - newText.length
                        }
                    },
                    modifier = OutlinedTextFieldModifier,
                    enabled = true,
                    readOnly = false,
                    label = {
                        Column(modifier = modifier, horizontalAlignment = Alignment.End) {
                            // Title line of the field label.
                            Text(
                                text = stringResource(id = com.calrevo.freedomcareplus.R.string.description_label),
                                modifier = Modifier.fillMaxWidth()
                            )
                            // The chars_remaining string is formatted with
                            // remainingCharacters.value, so it updates whenever an accepted edit
                            // changes that state.
                            Text(
                                text = stringResource(id = com.calrevo.freedomcareplus.R.string.chars_remaining, remainingCharacters.value),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    },
                    placeholder = {
                        Text(text = stringResource(id = com.calrevo.freedomcareplus.R.string.description_placeholder))
                    },
                    leadingIcon = null,
                    trailingIcon = null,
                    prefix = null,
                    suffix = null,
                    supportingText = null,
                    isError = false,
                    visualTransformation = androidx.compose.ui.text.input.VisualTransformation.None,
                    keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions.Default,
                    singleLine = false,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    shape = OutlinedTextFieldDefaults.shape,
                    colors = OutlinedTextFieldDefaults.colors()
                )

                // Submit Button
                val submitButtonEnabled = selectedReason.value > 0 && 
                                        commentText.value.isNotEmpty() &&
                                        (patients.element.size <= 1 || selectedPatient.value > 0)
                // ========== LOCAL VARIABLES ==========
                val submitButtonColors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = com.calrevo.freedomcareplus.R.color.button_red)
                )

                // The button is enabled only when all of these hold: a reason other than index 0
                // is selected, the description is not empty, and, when there are two or more
                // patients, a patient other than index 0 is selected. Index 0 therefore acts as
                // "nothing chosen" in both menus.
                Button(
                    onClick = {
                        val patient = if (selectedPatient.value > 0) patientNames.element[selectedPatient.value] else allPatients
                        viewModel.submitEmail(MakeEmail(context, englishReason.element, commentText.value, patient))
                        supportSesLimitManager.incrementFeatureCount()
                    },
                    modifier = Modifier,
                    enabled = submitButtonEnabled,
                    colors = submitButtonColors,
                    content = {
                        Text(text = stringResource(id = com.calrevo.freedomcareplus.R.string.btn_submit))
                    }
                )

            }

            // Any non-null errorState shows the error dialog, and it stays on every recomposition
            // until viewModel.resetErrorState clears that state.
            if (errorState.value != null) {
                // Maps the error to a message. Exactly "500" gets the send_failed text; any other
                // value gets the error_label text followed by the raw value, so "404" becomes that
                // label plus "404". The result is written into errorText during composition.
                errorText.value = when (errorState.value) {
                    "500" -> stringResource(id = R.string.send_failed)
                    else -> stringResource(id = R.string.error_label) + errorState.value
                }
                // Dismissing this dialog only calls viewModel.resetErrorState; the form keeps its
                // entered values.
                ShowErrorAlertDialog(
                    message = errorText.value,
                    onDismiss = { viewModel.resetErrorState() }
                )
            }

            // While showSuccessDialog is true, every recomposition sets the dialog flag back to
            // true.
            if (showSuccessDialog.value) {
                // Because of this, closing the dialog must also clear the success flag through
                // viewModel.resetSuccessDialog. Without that, the next recomposition would reopen
                // the dialog.
                showDialog.element.value = true
            }

            // showDialog is reached through a Ref, so the dialog reads and writes the same
            // MutableState the caller holds.
            if (showDialog.element.value) {
                // The message gets an extra paragraph with limit_one_remaining whenever
                // supportSesLimitManager.oneRequestRemains() returns true. Pressing OK clears the
                // dialog flag, resets the view model's success flag and then calls onDismiss, in
                // that order.
                SimpleDialog(
                    openDialog = showDialog.element,
                    title = stringResource(id = R.string.submission_dialog_title),
                    msg = stringResource(id = R.string.submission_dialog_message) + 
                            if (supportSesLimitManager.oneRequestRemains()) {
                                "\n\n" + stringResource(id = R.string.limit_one_remaining)
                            } else ""
                    ,
                    positiveLabel = stringResource(id = R.string.btn_ok),
                    negativeLabel = "",
                    onClickOk = { 
                    showDialog.element.value = false
                    viewModel.resetSuccessDialog()
                    onDismiss() 
                    }
                )
            }

        }
    }
}
