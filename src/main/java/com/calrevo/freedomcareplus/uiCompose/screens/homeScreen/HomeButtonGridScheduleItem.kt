/*
 * Renders the schedule cell of the home button grid: a blue circular floating action button with a
 * white calendar icon above a centred label. Tapping the cell or the button sets the caller-owned
 * sheetId state to SCHEDULE, and whichever composable observes that state decides which bottom
 * sheet to show. Nothing here reads the state back.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/**
 * Usable only inside a lazy grid item because it extends LazyGridItemScope; unlike the connect
 * cell it needs no view model or activity, since its only effect is switching sheets.
 */
@Composable
internal fun LazyGridItemScope.HomeButtonGridScheduleItem(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>,
) {
    Column(
        modifier = modifier
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 2.dp)
            .clickable { sheetId.value = BottomSheetId.SCHEDULE },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The shadow rests at 8 dp and drops to 3 dp while pressed, with 4 dp for focus and hover.
        // The icon's 36 dp box minus 4 dp padding on each side leaves 28 dp for the calendar
        // vector.
        FloatingActionButton(
            onClick = { sheetId.value = BottomSheetId.SCHEDULE },
            modifier = modifier.background(color = Color.Transparent)
                .padding(start = 0.dp, top = 6.dp, end = 0.dp, bottom = 0.dp),
            shape = CircleShape,
            containerColor = colorResource(R.color.action_blue),
            elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 8.dp,
                pressedElevation = 3.dp,
                focusedElevation = 4.dp,
                hoveredElevation = 4.dp
            ),
            content = {
                Icon(
                    modifier = Modifier.size(36.dp).padding(horizontal = 4.dp, vertical = 4.dp),
                    imageVector = ImageVector.vectorResource(R.drawable.ic_calendar_schedule_24),
                    contentDescription = "Schedule",
                    tint = Color.White
                )
            }
        )
        Text(
            text = stringResource(R.string.action_view_schedule),
            modifier = Modifier.padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 2.dp),
            textAlign = TextAlign.Center,
        )
    }
}
