/*
 * Draws one home-screen grid cell: a round blue button with a message icon, above a centered "my
 * messages" label. A tap on the cell or on the button builds an Intent for MessageListActivity and
 * starts it from the given activity. The intent carries the view model's caregiverId under the
 * "caregiver_key" extra. The click code appears twice, once for the column and once for the
 * button, so a change to the target or the extra must be made in both places.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent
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
import com.calrevo.freedomcareplus.Activities.MessageListActivity
import com.calrevo.freedomcareplus.R

/**
 * The activity serves as both the Context for the Intent and the object that launches it; modifier
 * is applied to both the column and the button.
 */
internal class MyMessagesGridItem(private val modifier: Modifier,
                                  private val activity: ComponentActivity,
                                  private val viewModel: HomeViewModel) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        Column(modifier = modifier
            .padding(bottom = 2.dp)
            .clickable {
                // caregiverId is read when the tap happens, not at composition, so the latest
                // value on the view model is sent.
                Intent(activity, MessageListActivity::class.java).let { intent ->
                    intent.putExtra("caregiver_key", viewModel.caregiverId)
                    activity.startActivity(intent)
                }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The button consumes its own taps, so it needs its own copy of the launch code rather
            // than relying on the column's clickable.
            FloatingActionButton(onClick = {
                Intent(activity, MessageListActivity::class.java).let { intent ->
                    intent.putExtra("caregiver_key", viewModel.caregiverId)
                    activity.startActivity(intent)
                }
            },
                containerColor = colorResource(id = R.color.action_blue),
                modifier = modifier
                    .background(color = Color.Transparent)
                    .padding(top = 6.dp),
                shape = CircleShape,
                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 8.dp,
                    pressedElevation = 3.dp,
                    hoveredElevation = 4.dp,
                    focusedElevation = 4.dp
                )
            ) { // BEGIN GRID ICON
                // The icon comes from the shared holder of composables used by the home grid
                // cells.
                HomeButtonGridComposableSingletons.messageIcon()
            } // END GRID ICON

            // The 12dp top padding sets the gap between the button and its label.
            Text(text = stringResource(id = R.string.action_my_messages),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 12.dp, bottom = 2.dp))
        }
    }
}
