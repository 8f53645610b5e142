/*
 * Tap callback that clears keyboard focus wherever the tap lands, ignoring the offset.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

class ClearFocusOnTap(
    private val focusManager: FocusManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
