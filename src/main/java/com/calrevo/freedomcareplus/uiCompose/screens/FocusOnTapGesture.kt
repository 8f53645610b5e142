/*
 * Pointer-input handler that waits for taps in the given scope and clears focus on each one
 * through ClearFocusOnTap.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

class FocusOnTapGesture(
    private val focusManager: FocusManager
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onTap = ClearFocusOnTap(focusManager))
    }
}
