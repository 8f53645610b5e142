/*
 * Builds the home screen, a schedule-progress section for one chosen patient followed by the
 * button grid. HomeScreenView wraps HomeScreenBodyContent in a full-width Box, and the body reads
 * its patients and progress from HomeViewModel. Progress moves from the model's scheduleProgress
 * LiveData into a local scheduleData state through a LaunchedEffect, which then clears the model
 * value. Picking a patient from the dropdown pushes new progress into the model, which starts that
 * cycle again. The three office IDs listed in the body skip the progress section and see only the
 * grid.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.components.TimeUsedProgressView
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId
import com.calrevo.freedomcareplus.uiCompose.data.ScheduleProgressData

/**
 * Outer entry point that puts the body in a full-width Box. Only sheetId is forwarded to the body;
 * the caller's modifier is applied to the Box.
 */
@Composable
fun HomeScreenView(
    modifier: Modifier = Modifier,
    openLogoutDialog: MutableState<Boolean>,
    sheetId: MutableState<BottomSheetId>,
) {
    Box(modifier = modifier.fillMaxWidth()) {
        HomeScreenBodyContent(
            sheetId = sheetId,
        )
    }
}
/**
 * Renders the progress header, the patient picker and the progress bar, then the button grid. The
 * model defaults to the screen's viewModel() instance, so the model passed in by callers and the
 * preview is shared with whatever else asks for that ViewModel in the same owner.
 */
@Composable
fun HomeScreenBodyContent(
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel(),
    sheetId: MutableState<BottomSheetId>,
) {
    // Controls whether the patient DropdownMenu is expanded. The chip, its name text and the arrow
    // button all set it to true, and dismissing or choosing an item sets it back to false.
    val openPatientsDropDownMenu = remember { mutableStateOf(false) }
    val patients = model.patients
    // Index into patients of the patient whose progress is shown, starting at the first one.
    var selectedPatient by remember { mutableStateOf(0) }
    // Progress pushed by the model. A non-null value means new data is waiting to be copied into
    // scheduleData.
    val scheduleProgressState by model.scheduleProgress.observeAsState()
    // Local copy of the progress that is actually drawn, so the UI keeps showing data after the
    // model's value has been cleared back to null.
    val scheduleData = remember {
        mutableStateOf<ScheduleProgressData?>(null)
    }

    // Schedule progress is not shown for these offices
    if (MyApplication.officeID != "11683" && MyApplication.officeID != "11881" && MyApplication.officeID != "12937") {
        // Keyed on the observed value. After a pick, the effect copies the data and sets the model
        // back to null, which changes the key and runs the effect a second time. That second run
        // takes the else branch and calls getScheduleProgress again for the new selectedPatient.
        LaunchedEffect(scheduleProgressState) {
            if (scheduleProgressState != null) {
                scheduleData.value = scheduleProgressState
                model.setScheduleProgress(null)
            } else {
                // With no patients there is nothing to look up, so scheduleData becomes null and
                // every display below falls back to zero.
                scheduleData.value = if (patients.isNotEmpty()) {
                    model.getScheduleProgress(patients[selectedPatient].id.toInt())
                } else {
                    null
                }
            }
        }
    }
    Column(
        modifier = modifier
            .background(
                color = Color.White,
            )
            .padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 0.dp)
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Same office check as the effect above, so these offices get neither the data loading nor
        // the progress UI.
        if (
            MyApplication.officeID != "11683" &&
            MyApplication.officeID != "11881" &&
            MyApplication.officeID != "12937"
        ) {
            if (patients.isNotEmpty()) {
                // When the dropdown is shown, a plain title sits above it. Otherwise the patient's
                // last name goes into the title inside the Box below.
                if (model.shouldShowPatientsDropdown()){
                    Text(
                        text = "Schedule Progress",
                        modifier = modifier
                            .padding(start=6.dp, top=5.dp, end=0.dp, bottom=4.dp)
                            .align(Alignment.Start),
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                Box(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp)
                ) {
                    if (!model.shouldShowPatientsDropdown()) {
                        // Already inside the isNotEmpty check, so the fallback text "Patient" only
                        // appears when the chosen patient's lastName is null.
                        val lastname = patients.let {
                            if (patients.isNotEmpty()) {
                                patients[selectedPatient].lastName
                            } else {
                                null
                            }
                        } ?: "Patient"
                        // Capped at 200dp with a single ellipsized line, so a long last name does
                        // not run into the hours text aligned at BottomEnd.
                        Text(
                            text = lastname + "'s Schedule Progress",
                            modifier = modifier
                                .padding(start=6.dp, top=5.dp, end=0.dp, bottom=4.dp)
                                .align(Alignment.BottomStart)
                                .width(200.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    // Shows "used out of total" on the right. Without data it reads "0.0 out of
                    // 0.0".
                    Text(
                        text = "${scheduleData.value?.usedTime ?: 0.0} out of ${scheduleData.value?.totalTime ?: 0.0}",
                        modifier = modifier
                            .padding(start=6.dp, end=6.dp, bottom=4.dp)
                            .align(Alignment.BottomEnd),
                        fontSize = 12.sp,
                        textAlign = TextAlign.End,
                    )

                    if (model.shouldShowPatientsDropdown() && patients.isNotEmpty()) {
                        // Rounded chip that shows the chosen patient's full name. The whole chip
                        // is clickable and opens the menu.
                        Box(
                            modifier = modifier
                                .align(Alignment.BottomStart)
                                .height(30.dp)
                                .border(
                                    BorderStroke(
                                        0.dp,
                                        color =MaterialTheme.colorScheme.outline
                                    ),
                                    RoundedCornerShape(10.dp)
                                )
                                .background(
                                    colorResource(R.color.off_white),
                                    RoundedCornerShape(10.dp)
                                )
                                .padding(0.dp)
                                .clickable(
                                    onClick = { openPatientsDropDownMenu.value = true }),
                            contentAlignment = Alignment.BottomStart
                        ) {
                            Text(
                                text = patients[selectedPatient].fullName,
                                modifier = modifier
                                    .align(Alignment.CenterStart)
                                    .padding(start = 14.dp, top = 0.dp, end = 40.dp, bottom = 0.dp)
                                    .clickable(onClick = { openPatientsDropDownMenu.value = true }),
                                style = MaterialTheme.typography.titleSmall
                            )
                            IconButton(
                                onClick = {
                                    openPatientsDropDownMenu.value = true
                                },
                                modifier = modifier.align(Alignment.CenterEnd)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowDown,
                                    contentDescription = null,
                                    modifier = modifier
                                        .size(40.dp)
                                        .rotate(180f)
                                )
                            }
                            // Placed inside the chip's Box, so the menu opens anchored to the
                            // chip.
                            DropdownMenu(
                                expanded = openPatientsDropDownMenu.value,
                                onDismissRequest = {
                                    openPatientsDropDownMenu.value = false
                                }
                            ) {
                                for (index in patients.indices) {
                                    DropdownMenuItem(
                                        text = { Text(text = patients[index].fullName) },
                                        onClick = {
                                            selectedPatient = index
                                            model.setScheduleProgress(
                                                model.getScheduleProgress(patients[selectedPatient].id.toInt()))
                                            openPatientsDropDownMenu.value = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
                // Missing progress values fall back to zero, so the bar draws empty and does not
                // fail.
                TimeUsedProgressView(
                    progress = scheduleData.value?.progress ?: 0.0,
                    totalTime = scheduleData.value?.totalTime ?: "0.0",
                    usedTime = scheduleData.value?.usedTime ?: "0.0",
                )
            }
        }
        // Always drawn, whatever the office ID.
        HomeButtonGridView(sheetId = sheetId)
    }
}
/**
 * Builds the body with a fresh sheet state set to NONE and the default viewModel().
 */
@Composable
fun HomeScreenContentViewPreview() {
    HomeScreenBodyContent(sheetId = mutableStateOf(BottomSheetId.NONE))
}
