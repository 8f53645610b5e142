/*
 * Opens one of two bottom sheets when called as a no-argument callback. It sets clock in/out while
 * isDailyNotesCheck is false and the daily report once it is true.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.runtime.MutableState

import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

class ClockInOutOrReportSheet2(
    private val viewModel: HomeViewModel,
    private val sheetId: MutableState<BottomSheetId>
): () -> Unit {

    override fun invoke() {
        // Writing sheetId recomposes whatever reads this shared state.
        if (!viewModel.isDailyNotesCheck())
            sheetId.value = BottomSheetId.CLOCK_IN_OUT
        else
            sheetId.value = BottomSheetId.DAILY_REPORT
    }
}
