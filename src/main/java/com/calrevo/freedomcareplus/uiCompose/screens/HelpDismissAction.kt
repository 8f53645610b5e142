package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import kotlin.jvm.internal.Ref

/**
 * Dismiss callback inside [HelpScreen].
 *
 * Sets [showDialog] to false, resets the success flag in the [HomeViewModel] via
 * [HomeViewModel.resetSuccessDialog], and calls the [onDismiss] callback.
 *
 * @param showDialog   ObjectRef wrapping MutableState<Boolean> that controls the dialog.
 * @param viewModel    HomeViewModel whose success state is reset.
 * @param onDismiss    () -> Unit callback invoked afterwards.
 */
internal class HelpDismissAction(
private val showDialog: Ref.ObjectRef<MutableState<Boolean>>,
private val viewModel: HomeViewModel,
private val onDismiss: Function0<Unit>,
) : Function0<Unit> {
/**
 * The dialog is hidden first and the view model reset next, so onDismiss runs last, after both.
 */
override fun invoke() {
    // The ref is read at call time, so the current state object is the one updated.
    showDialog.element.value = false
    viewModel.resetSuccessDialog()
    onDismiss.invoke()
}
}
