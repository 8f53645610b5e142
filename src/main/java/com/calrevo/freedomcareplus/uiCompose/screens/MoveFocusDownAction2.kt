/*
 * Keyboard action callback that moves focus down to the next focusable element, with the same
 * behaviour as MoveFocusDownAction.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class MoveFocusDownAction2(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.moveFocus(FocusDirection.Down)
    }
}
