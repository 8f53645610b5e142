package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

/**
 * Acción simple que activa el diálogo de confirmación.
 *
 * @property showConfirmationDialog Estado que controla la visibilidad del diálogo
 */
private class ShowConfirmationDialogAction(
    private val showConfirmationDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only opens the dialog. Repeated calls leave it open, and this action never closes it.
        showConfirmationDialog.value = true
    }
}
