package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

/**
 * Acción de teclado para el campo Email.
 * Si el nuevo valor es distinto al original, mueve el foco hacia abajo;
 * si son iguales, saca el foco del campo.
 *
 * @property focusManager Administrador de foco de Compose.
 * @property newEmail Estado del nuevo email ingresado.
 * @property originalEmail Estado del email original.
 */
private class EmailImeNextAction(
    private val focusManager: FocusManager,
    private val newEmail: MutableState<String>,
    private val originalEmail: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Exact string comparison, so a change in letter case or whitespace counts as a different
        // email and moves focus down.
        if (newEmail.value != originalEmail.value) focusManager.moveFocus(FocusDirection.Down)
        else focusManager.moveFocus(FocusDirection.Exit)
    }
}
