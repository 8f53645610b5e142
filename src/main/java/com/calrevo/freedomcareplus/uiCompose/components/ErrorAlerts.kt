/*
 * Shows an error in one of two ways. One is a short toast that starts with the localized error
 * title and calls back after a delay the caller chooses. The other is a dialog with one close
 * button that hides itself and then tells the caller.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import kotlinx.coroutines.delay

@Composable
fun ShowErrorToast(message: String, delayMillis: Long, onDismiss: () -> Unit) {
    val errorTitle = stringResource(R.string.error_title)
    // The Unit key runs this block once per entry into composition, so recomposing with a new
    // message shows no second toast. onDismiss runs delayMillis after the toast is shown (3000
    // gives three seconds), whatever the toast's own length.
    LaunchedEffect(Unit) {
        Toast.makeText(MyApplication.getContext(), "$errorTitle $message", Toast.LENGTH_SHORT).show()
        delay(delayMillis)
        onDismiss()
    }
}

@Composable
fun ShowErrorAlertDialog(
    title: String = stringResource(R.string.error_title),
    message: String,
    onDismiss: () -> Unit = {}
) {
    // The state is remembered and starts true, so once closed the dialog stays hidden while this
    // composable remains in composition.
    val dialogState = remember { mutableStateOf(true) }

    if (dialogState.value) {
        SimpleDialog(
            openDialog = dialogState,
            title = title,
            msg = message,
            positiveLabel = stringResource(R.string.btn_close),
            negativeLabel = "",
            onClickOk = {
                dialogState.value = false
                onDismiss()
            }
        )
    }
}
