/*
 * Draws the payroll tile of the home screen's button grid: a round action button with a payments
 * icon above a text label, all in one clickable column. Tapping the column or the button writes
 * BottomSheetId.PAYROLL into the shared sheetId state, and any composable reading that state
 * recomposes. The label shows the "my payments" string for three hard-coded office IDs in
 * MyApplication.officeID and the "my payroll" string otherwise.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/**
 * The LazyGridItemScope receiver means this can only be called inside a lazy grid item; nothing
 * here uses the receiver otherwise. The one modifier parameter goes to both the column and the
 * button, so any size it sets applies to each.
 */
@Composable
fun LazyGridItemScope.HomeButtonGridItem(modifier: Modifier, sheetId: MutableState<BottomSheetId>) {
    // The whole column is clickable, so tapping the label also selects PAYROLL.
    Column(
        modifier = modifier.padding(bottom = 2.dp)
            .clickable(onClick = {
                sheetId.value = BottomSheetId.PAYROLL
            }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button handles its own taps instead of passing them to the column, so it repeats the
        // same assignment; without it, tapping the icon would not select PAYROLL.
        FloatingActionButton(
            onClick = { sheetId.value = BottomSheetId.PAYROLL },
            modifier = modifier.background(Color.Transparent).padding(top = 6.dp),
            shape = CircleShape,
            containerColor = colorResource(R.color.action_blue),
            elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 8.dp, // Shadow size
                pressedElevation = 3.dp, // Shadow when pressed
                focusedElevation = 4.dp, // Shadow when focused
                hoveredElevation = 4.dp, // Shadow when hovered
            ),
            content = {
                Icon(
                    modifier = Modifier.padding(all = 14.dp),
                    painter = painterResource(R.drawable.ic_payments_24),
                    contentDescription = null
                )
            }
        )

        // These offices show "payments" instead of "payroll"
        Text(
            text = stringResource(
                id = if (MyApplication.officeID == "11683" || MyApplication.officeID == "11881" || MyApplication.officeID == "12937") R.string.action_my_payments else R.string.action_my_payroll
            ),
            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
            textAlign = TextAlign.Center
        )
    }
}
