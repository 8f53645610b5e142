/*
 * Completion-style callback for the schedule sheet: after a hide attempt ends, it resets the
 * shared sheet selection to NONE, but only if the sheet is really gone.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

private class ScheduleSheetOnClose(
    private val scheduleSelectBottomSheetState: SheetState,
    private val sheetId: MutableState<BottomSheetId>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The cause is ignored; a hide that left the sheet shown keeps its selection.
        if (!scheduleSelectBottomSheetState.isVisible) {
            sheetId.value = BottomSheetId.NONE
        }
    }
}
