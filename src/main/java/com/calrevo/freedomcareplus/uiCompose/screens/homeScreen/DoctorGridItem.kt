/*
 * Renders the doctor cell of a lazy grid as a red round button with a caption, and a tap on either
 * the button or the cell runs the same choice. When MyApplication.showDoctorDialog() is true, the
 * shared sheetId state is set to DOCTOR so that its readers can show that bottom sheet. Otherwise
 * DoxyActivity is started from the held activity, but only when the view model reports camera and
 * audio permissions. Content is an extension on LazyGridItemScope, so it can only be called from a
 * lazy grid's item content.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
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
import com.calrevo.freedomcareplus.Activities.DoxyActivity
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

class DoctorGridItem(
    private val modifier: Modifier,
    private val sheetId: MutableState<BottomSheetId>,
    private val viewModel: HomeViewModel,
    private val activity: ComponentActivity,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // This local shadows the constructor field and is the modifier used on the Column. It adds
        // bottom padding and the click handler, so a tap anywhere in the cell acts like a tap on
        // the button.
        val modifier = modifier
            .padding(bottom = 2.dp)
            .clickable(
                onClick = {
                    if (MyApplication.showDoctorDialog()) {
                        // This only writes the shared MutableState, which recomposes whatever
                        // reads sheetId. Nothing is opened here directly.
                        sheetId.value = BottomSheetId.DOCTOR
                    } else {
                        // If the view model does not report both permissions, this tap does
                        // nothing.
                        if (viewModel.haveCameraAudioPermissions()) {
                            activity.startActivity(Intent(activity, DoxyActivity::class.java))
                        }
                    }  // closes Else
                } // End OnClick
            )

        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            /// Talk to Doctor
            FloatingActionButton(
                onClick = {
                    if (MyApplication.showDoctorDialog()) {
                        sheetId.value = BottomSheetId.DOCTOR
                    } else {
                        /// Permission flow
                        if (viewModel.haveCameraAudioPermissions()) {
                            // This repeats the cell handler's branch, so a change to the doctor
                            // flow has to be made in both handlers.
                            activity.startActivity(Intent(activity, DoxyActivity::class.java))
                        }
                    }  // closes Else
                },
                modifier = this@DoctorGridItem.modifier
                    .background(Color.Transparent)
                    .padding(top = 6.dp),
                shape = CircleShape,
                containerColor = colorResource(id = R.color.button_red),
                elevation = FloatingActionButtonDefaults.elevation(
                    defaultElevation = 8.dp,
                    pressedElevation = 3.dp,
                    focusedElevation = 4.dp,
                    hoveredElevation = 4.dp,
                ),
            ) { HomeButtonGridComposableSingletons.emergencyIcon() }

            // The caption is outside the button, but it still sits inside the clickable Column, so
            // tapping the text also runs the cell handler.
            Text(
                text = stringResource(id = R.string.action_speak_to_a_doctor_now),
                modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}
