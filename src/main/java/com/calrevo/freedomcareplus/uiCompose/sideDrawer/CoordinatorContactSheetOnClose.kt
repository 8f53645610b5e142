/*
 * Completion-style callback that turns off the showCoordinatorSelect flag once the coordinator
 * contact sheet is no longer visible after a hide attempt.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private class CoordinatorContactSheetOnClose(
    private val coordinatorContactBottomSheetState: SheetState,
    private val showCoordinatorSelect: MutableState<Boolean>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The cause is ignored; visibility alone decides whether the flag clears.
        if (!coordinatorContactBottomSheetState.isVisible) {
            showCoordinatorSelect.value = false
        }
    }
}
