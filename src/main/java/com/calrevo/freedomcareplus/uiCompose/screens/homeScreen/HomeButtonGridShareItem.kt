/*
 * Draws the share-my-screen cell of the home grid: a round blue button with a smartphone icon
 * above a centred label. Taps on the column and taps on the button both start RescueActivity for a
 * result. They go through StartRescueActivity and StartRescueFromFab respectively, and each of
 * these holds the activity passed in.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calrevo.freedomcareplus.R

@Composable
internal fun LazyGridItemScope.HomeButtonGridShareItem(
    modifier: Modifier,
    activity: ComponentActivity
) {

    // The column's click area covers the label too, so a tap anywhere in the cell opens the same
    // screen as the button.
    Column(modifier = modifier
        .padding(bottom = 2.dp)
        .clickable(onClick = StartRescueActivity(activity))
        ,verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.CenterHorizontally)
    {

        // The caller's modifier is reused here, then given a transparent background and 6dp of top
        // padding to space the button from the cell edge.
        FloatingActionButton(
            onClick = StartRescueFromFab(activity)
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
            , content = { HomeButtonGridComposableSingletons.smartphoneIcon() }
        )

        // The label comes from a string resource, so it follows the device locale.
        Text(text = stringResource(R.string.action_share_my_screen)
            , modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
            , textAlign = TextAlign.Center
        )
    }

}
