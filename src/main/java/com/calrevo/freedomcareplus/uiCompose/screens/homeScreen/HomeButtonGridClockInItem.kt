/*
 * Draws one cell of the home grid whose icon and label switch between clock in/out and daily
 * reports, depending on the office ID from MyApplication. Taps on the whole column go to
 * ClockInOutOrReportSheet and taps on the round button go to ClockInOutOrReportSheet2. Both
 * handlers are built from the view model and the shared sheetId state.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

@Composable
internal fun LazyGridItemScope.HomeButtonGridClockInItem(
    modifier: Modifier,
    viewModel: HomeViewModel,
    sheetId: MutableState<BottomSheetId>
) {

    // The defaults are the clock icon and the clock in/out label. They are vars so the office
    // check below can replace both together, which keeps icon and text in step.
    var imageVector = Icons.Filled.Schedule
    var iconDescription = stringResource(R.string.action_clock_in_out)

    // These offices show daily reports instead of clock in/out
    if ( (MyApplication.getOfficeID() == "11683") || MyApplication.getOfficeID() == "11881" || MyApplication.getOfficeID() == "12937"){
        imageVector = Icons.Filled.Description
        iconDescription = stringResource(R.string.action_daily_reports)
    }

    // The caller's modifier is applied both here and to the button, so any size or padding the
    // caller passes affects both.
    Column(modifier = modifier
        .padding(bottom = 2.dp)
        .clickable(onClick = ClockInOutOrReportSheet(
            viewModel,
            sheetId
        ))

        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.CenterHorizontally)
    {

        // The icon content calls the lambda that IconContent returns for the chosen vector.
        FloatingActionButton(
            onClick = ClockInOutOrReportSheet2(viewModel,sheetId)
            , modifier = modifier
                .background(color = Color.Transparent)
                .padding(top = 6.dp)
            , shape = CircleShape
            , containerColor = colorResource(R.color.action_blue)
            , elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 8.dp
                , pressedElevation = 3.dp
                , hoveredElevation =  4.dp
                , focusedElevation = 4.dp
            )
            , content = { IconContent( imageVector )() }
        )

        // The label shows the same text that was chosen as the icon description, so it reads daily
        // reports for the listed offices.
        Text(text = iconDescription
            , modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
            , textAlign = TextAlign.Center
        )
    }

}
