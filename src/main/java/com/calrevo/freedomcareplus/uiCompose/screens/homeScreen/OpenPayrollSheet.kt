/*
 * Callable with no arguments that sets the shared sheet-id state to PAYROLL, so it can be passed
 * as a click handler.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

internal class OpenPayrollSheet(private val sheetId: MutableState<BottomSheetId>) : Function0<Unit> {
    override operator fun invoke() {
        sheetId.value = BottomSheetId.PAYROLL

    }
}
