package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/*
 * The cells of HomeButtonGridView, in grid order. Each one hands its arguments to the grid item
 * that draws it.
 */

/** Clock in/out, or daily reports for the daily-notes offices. */
@Composable
internal fun LazyGridItemScope.homeGridItem1(modifier: Modifier, viewModel: HomeViewModel, sheetId: MutableState<BottomSheetId>) {
    HomeButtonGridClockInItem(modifier, viewModel, sheetId)
}

/** View schedule sheet. */
@Composable
internal fun LazyGridItemScope.homeGridItem2(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    HomeButtonGridScheduleItem(modifier, sheetId)
}

/** Contacts sheet. */
@Composable
internal fun LazyGridItemScope.homeGridItem3(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    ContactsGridItem(modifier, sheetId).invoke(this)
}

/** Benefits and training sheet. */
@Composable
internal fun LazyGridItemScope.homeGridItem4(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    TrainingGridItem(modifier, sheetId).invoke(this)
}

/** Support services page, for the daily-notes offices in place of item 4. */
@Composable
internal fun LazyGridItemScope.homeGridItem5(modifier: Modifier, activity: ComponentActivity, viewModel: HomeViewModel) {
    with(SupportGridItem(modifier, activity, viewModel)) { Content() }
}

/** Talk to a doctor. */
@Composable
internal fun LazyGridItemScope.homeGridItem6(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>,
    viewModel: HomeViewModel,
    activity: ComponentActivity
) {
    with(DoctorGridItem(modifier, sheetId, viewModel, activity)) { Content() }
}

/** My messages. */
@Composable
internal fun LazyGridItemScope.homeGridItem7(modifier: Modifier, activity: ComponentActivity, viewModel: HomeViewModel) {
    MyMessagesGridItem(modifier, activity, viewModel)(this)
}

/** My documents sheet. */
@Composable
internal fun LazyGridItemScope.homeGridItem8(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    MyDocumentsGridItem(modifier, sheetId)(this)
}

/** Payroll (or payments) sheet. */
@Composable
internal fun LazyGridItemScope.homeGridItem9(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    HomeButtonGridItem(modifier, sheetId)
}

/** Share my screen. */
@Composable
internal fun LazyGridItemScope.homeGridItem10(modifier: Modifier, activity: ComponentActivity) {
    HomeButtonGridShareItem(modifier, activity)
}

/** CDPAP connect. */
@Composable
internal fun LazyGridItemScope.homeGridItem11(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>,
    viewModel: HomeViewModel,
    activity: ComponentActivity,
    brush: Brush
) {
    HomeButtonGridConnectItem(modifier, sheetId, viewModel, activity, brush)
}
