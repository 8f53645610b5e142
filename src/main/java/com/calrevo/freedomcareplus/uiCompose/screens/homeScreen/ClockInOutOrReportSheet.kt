/*
 * Picks the bottom sheet to open when invoked: the daily report if the view model's daily-notes
 * check passes, otherwise clock in/out.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.runtime.MutableState

import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

class ClockInOutOrReportSheet(
    private val viewModel: HomeViewModel,
    private val sheetId: MutableState<BottomSheetId>
): () -> Unit {

    override fun invoke() {
        // Each call asks the view model again, so the choice follows its current state.
        if (!viewModel.isDailyNotesCheck())
            sheetId.value = BottomSheetId.CLOCK_IN_OUT
        else
            sheetId.value = BottomSheetId.DAILY_REPORT
    }
}
