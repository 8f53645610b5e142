package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

/**
 * Acción de teclado que saca el foco del campo actual.
 *
 * @property focusManager Administrador de foco de Compose.
 */
private class EmailImeDoneAction(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Focus always leaves the field, whatever the field holds.
        focusManager.moveFocus(FocusDirection.Exit)
    }
}
