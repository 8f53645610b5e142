/*
 * Keyboard-action callback: whenever the action fires, the scope is ignored and focus moves to the
 * next focusable element below.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal class MoveFocusDownFromMobile(private val focusManager: FocusManager) :
    (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.moveFocus(FocusDirection.Down)
    }

}
