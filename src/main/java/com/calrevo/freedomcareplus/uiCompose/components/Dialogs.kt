/*
 * Builds the app's confirmation dialogs in Compose: a confirm/cancel dialog with a checkbox, a
 * plain confirm/cancel alert, and a progress spinner that cannot be dismissed. Callers own
 * visibility through a MutableState<Boolean> flag. These composables set it to false only on
 * dismiss or cancel, so the confirm callback must clear it itself, as both previews do. The
 * optional collapseSheet state is reset to NONE together with closing, so a bottom sheet behind
 * the dialog collapses too.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog

import com.calrevo.freedomcareplus.Activities.InactivityTimerSingleton
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/**
 * Uses the content-slot AlertDialog overload, which needs the experimental opt-in. The modifier is
 * applied to the inner Column, not to the dialog window.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DontShowAgainDialog(
    modifier: Modifier = Modifier,
    collapseSheet: MutableState<BottomSheetId>? = null,
    openDialog: MutableState<Boolean>,
    checkedState: MutableState<Boolean>,
    title: String = stringResource(R.string.btn_confirm),
    msg: String = "",
    positiveLabel: String = stringResource(R.string.btnYes),
    negativeLabel: String = stringResource(R.string.btnNo),
    titleStyle: TextStyle = MaterialTheme.typography.headlineMedium,
    msgStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    onClickOk: () -> Unit,
) {
    // The content slot has no built-in buttons or layout, so the Surface below uses the
    // AlertDialogDefaults container settings to reproduce the standard dialog look.
    AlertDialog(
        onDismissRequest = remember(openDialog, collapseSheet) {
            {
                openDialog.value = false
                collapseSheet?.value = BottomSheetId.NONE
            }
        }
    ) {
        Surface(
            shape = AlertDialogDefaults.shape,
            color = AlertDialogDefaults.containerColor,
            contentColor = AlertDialogDefaults.textContentColor,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {
            Column(modifier = modifier) {
                Text(text = title, style = titleStyle)
                Text(text = msg, style = msgStyle)
                // The checkbox has no label, and its value is written directly to the caller's
                // state. That value stays after the dialog closes, so the caller can read it in
                // onClickOk or later.
                Checkbox(
                    checked = checkedState.value,
                    onCheckedChange = { checkedState.value = it }
                )
                Row {
                    // Cancel does the same as an outside dismiss: it hides the dialog and
                    // collapses the sheet but leaves the checkbox value unchanged.
                    TextButton(onClick = {
                        openDialog.value = false
                        collapseSheet?.value = BottomSheetId.NONE
                    }) {
                        Text(text = negativeLabel)
                    }
                    // Confirm only runs the callback. The dialog stays on screen until the
                    // callback sets openDialog to false.
                    TextButton(onClick = onClickOk) {
                        Text(text = positiveLabel)
                    }
                }
            }
        }
    }
}

@Composable
internal fun SimpleDialog(
    modifier: Modifier = Modifier,
    openDialog: MutableState<Boolean>,
    title: String = stringResource(R.string.btn_confirm),
    msg: String = "",
    positiveLabel: String = stringResource(R.string.btnYes),
    negativeLabel: String = stringResource(R.string.btnNo),
    onClickOk: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = remember(openDialog) { { openDialog.value = false } },
        confirmButton = {
            TextButton(onClick = onClickOk) {
                Text(text = positiveLabel)
            }
        },
        dismissButton = {
            if (negativeLabel.isNotEmpty() || negativeLabel.isNotBlank()) {
                TextButton(onClick = remember(openDialog) { { openDialog.value = false } }) {
                    Text(text = negativeLabel)
                }
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            if (msg.isNotEmpty() || msg.isNotBlank()) {
                Text(text = msg)
            }
        },
    )
}

@Composable
internal fun LoadingDialog() {
    // The dismiss request is ignored, so back presses and outside taps cannot close the spinner.
    // The caller removes it by no longer composing it.
    Dialog(onDismissRequest = { }) {
        CircularProgressIndicator()
    }
}

@Preview
@Composable
fun SimpleDialogPreviewView() {
    // Starts true, so the preview renders the dialog already open.
    val openDialog = remember { mutableStateOf(true) }
    val commonTitle = stringResource(R.string.confirm_logout_title)
    val commonMessage = stringResource(R.string.confirm_logout_msg)
    SimpleDialog(
        openDialog = openDialog,
        title = commonTitle,
        msg = commonMessage,
        onClickOk = remember(openDialog) {
            { // Confirm action
                // Confirming stops the inactivity timer singleton and then hides the dialog.
                InactivityTimerSingleton.getInstance().stopTimer()
                openDialog.value = false
            }
        }
    )
}

@Preview
@Composable
fun DSADialogPreviewView() {
    val openDialog = remember { mutableStateOf(true) }
    // The checkbox starts checked in the preview.
    val isChecked = remember { mutableStateOf(true) }
    val commonTitle = stringResource(R.string.training_title)
    val commonMessage = stringResource(R.string.training_msg)
    DontShowAgainDialog(
        openDialog = openDialog,
        checkedState = isChecked,
        title = commonTitle,
        msg = commonMessage,
        onClickOk = remember(openDialog) {
            { // Confirm action
                InactivityTimerSingleton.getInstance().stopTimer()
                openDialog.value = false
            }
        }
    )
}
