/*
 * Shows the pay screen's document list from a PayScreenViewModel inside a white card, with a
 * filter dropdown at the top of the card. Items come from the model's bucketItems LiveData. Each
 * item becomes a tappable card that passes the item back to the model's handleDocumentSelected.
 * Card labels depend on whether the item carries timesheetData, on its DocumentType and on
 * MyApplication.officeID. A progress spinner is drawn over the list while the model's showSpinner
 * value is true, and setDocumentContent lets a view-based host embed the whole screen.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.payScreen

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.FilePresent
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.uiCompose.components.FileDropdownFilterView
import com.calrevo.freedomcareplus.uiCompose.data.DocumentType
import com.calrevo.freedomcareplus.uiCompose.managers.DateTimeManager

import java.util.Locale

/**
 * Puts the payroll UI into an existing ComposeView and passes the caller's view model explicitly,
 * so the composable does not look up its own instance through viewModel().
 */
fun setDocumentContent(
    composeView: ComposeView,
    payScreenViewModel: PayScreenViewModel
) {
    composeView.setContent {
        PayrollScreenContainer(
            modifier = Modifier,
            model = payScreenViewModel
        )
    }
}

/**
 * Takes a view model through its parameter, or from viewModel() when none is given, as the preview
 * below does. It reads only bucketItems, showSpinner and handleDocumentSelected from that model.
 */
@SuppressLint("FlowOperatorInvokedInComposition")
@Composable
fun PayrollScreenContainer(
    modifier: Modifier = Modifier,
    model: PayScreenViewModel = viewModel()
) {
    // The initial empty list means the first composition, before the LiveData emits, shows the
    // no-documents text. The list then replaces that text once items arrive.
    val s3BucketItems by  model.bucketItems.observeAsState(initial = emptyList())
    // Formats the dates shown on each card, both the single-date and the start-to-end forms.
    val manager = DateTimeManager()
    val showSpinner = model.showSpinner

    // The Box stacks its children in order, so the spinner overlay declared after the Column is
    // drawn on top of the list.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the container colour is overridden to white. The content and disabled colours
            // are copied from CardDefaults, so text and states keep the theme defaults.
            Card(
                modifier = modifier.padding(horizontal = 5.dp, vertical = 10.dp),
                colors = CardColors(
                    containerColor = colorResource(id = R.color.white) ,
                    contentColor =  CardDefaults.cardColors().contentColor ,
                    disabledContainerColor = CardDefaults.cardColors().disabledContainerColor ,
                    disabledContentColor = CardDefaults.cardColors().disabledContentColor
                )
            ) {
                // The filter dropdown sits inside the same card as the list, above it, separated
                // by a 10dp spacer.
                FileDropdownFilterView()
                Spacer(modifier = modifier.height(10.dp))
                // An empty list shows a single centred message in place of the LazyColumn.
                if (s3BucketItems.isEmpty()) {
                    Text(stringResource(id =  R.string.no_documents), modifier = modifier.fillMaxWidth().padding(start = 4.dp , end = 4.dp , top = 0.dp , bottom = 12.dp), textAlign = TextAlign.Center)
                } else {
                    // Each element is added as its own lazy item, so only cards near the visible
                    // area are composed.
                    LazyColumn() {
                        s3BucketItems.forEach{ data ->
                            item {
                                // A tap hands the whole item to the view model. What happens next,
                                // such as opening the file, is decided there.
                                Card(
                                    onClick = { model.handleDocumentSelected(data) },
                                    modifier = modifier
                                        .padding(horizontal = 8.dp, vertical = 8.dp)
                                        .fillMaxWidth(),
                                    colors = CardColors(
                                        containerColor = colorResource(id = R.color.off_white),
                                        contentColor = colorResource(id = R.color.text_gray),
                                        disabledContainerColor = CardDefaults.cardColors().disabledContainerColor,
                                        disabledContentColor = CardDefaults.cardColors().disabledContentColor
                                    )
                                ) {
                                    Row(
                                        modifier = modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceEvenly,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.FilePresent,
                                            contentDescription = "Document Item Icon",
                                            modifier = modifier.padding(start = 10.dp, top = 0.dp),
                                            tint = Color.Black
                                        )
                                        // Takes 80% of the row width so the two icons keep room.
                                        // The 76dp minimum height keeps the cards the same size
                                        // whether the dates are short or long.
                                        Column(
                                            modifier = modifier
                                                .fillMaxWidth(0.8f)
                                                .defaultMinSize(minHeight = 76.dp)
                                                .padding(
                                                    start = 12.dp,
                                                    top = 10.dp,
                                                    bottom = 12.dp
                                                ),
                                            verticalArrangement = Arrangement.SpaceEvenly,
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            // Items with timesheetData show a type-and-name
                                            // heading and a date or date range. Other items show a
                                            // document type label and a single date.
                                            if (data.timesheetData != null) {
                                                // Listed offices get no document type label here
                                                val id =
                                                    if (MyApplication.officeID !in listOf(
                                                            "11683",
                                                            "11881",
                                                            "12937"
                                                        ) && data.type != DocumentType.TIMESHEETS
                                                    ) {
                                                        // Upper-cases only the first character using
                                                        // Locale.ROOT, so the result does not depend on the
                                                        // device locale. For example, "abc" becomes "Abc",
                                                        // and an id that already starts in upper case is
                                                        // left as it is.
                                                        data.type.id.replaceFirstChar {
                                                            if (it.isLowerCase()) it.titlecase(
                                                                Locale.ROOT
                                                            ) else it.toString()
                                                        }
                                                    } else {
                                                        ""
                                                    }
                                                // The heading is the timesheet type, or the
                                                // daily_report string when the type is "REPORT",
                                                // then a space, the id, a colon and the name. With
                                                // type "DAILY", an empty id and name "N", the text
                                                // is "DAILY : N".
                                                data.timesheetData?.let { timesheetData ->
                                                    Text(
                                                        text = (if (timesheetData.type != "REPORT") timesheetData.type else stringResource(
                                                            id = R.string.daily_report
                                                        )) + " " + id + ": " + timesheetData.name,
                                                        color = colorResource(id = R.color.text_gray),
                                                        fontSize = 12.sp
                                                    )
                                                    // "DAILY" and "REPORT" entries show only the start
                                                    // date, formatted with the explicit "yyyy-MM-dd"
                                                    // pattern argument. Every other type shows "start -
                                                    // end", each date formatted by the manager's default
                                                    // formatting.
                                                    Text(
                                                        text = if (timesheetData.type == "DAILY" || timesheetData.type == "REPORT") manager.formatDateString(
                                                            timesheetData.startDate,
                                                            "yyyy-MM-dd"
                                                        ) else manager.formatDateString(timesheetData.startDate) + " - " + manager.formatDateString(
                                                            timesheetData.endDate
                                                        ),
                                                        color = colorResource(id = R.color.black),
                                                        fontSize = 16.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                            } else {
                                                // Listed offices label timesheets as daily reports
                                                val id = if (data.type != DocumentType.TIMESHEETS) {
                                                    // Non-timesheet document types get the same
                                                    // first-letter capitalisation as in the timesheet
                                                    // branch.
                                                    data.type.id.replaceFirstChar {
                                                        if (it.isLowerCase()) it.titlecase(
                                                            Locale.ROOT
                                                        ) else it.toString()
                                                    }
                                                } else {
                                                    // This is reached only for the TIMESHEETS type. It
                                                    // checks the same three office IDs that the
                                                    // timesheet branch lists above.
                                                    if (MyApplication.officeID == "11683" || MyApplication.officeID == "11881" || MyApplication.officeID == "12937") stringResource(
                                                        id = R.string.daily_report
                                                    ) else stringResource(id = R.string.timesheet)
                                                }

                                                // The small grey line gives the document kind. The
                                                // bold line below it gives the date.
                                                Text(
                                                    text = id,
                                                    color = colorResource(id = R.color.text_gray),
                                                    fontSize = 12.sp
                                                )
                                                // Non-timesheet items have one date, taken from
                                                // data.date and formatted with the manager's default
                                                // formatting.
                                                Text(
                                                    text = manager.formatDateString(data.date),
                                                    color = colorResource(id = R.color.black),
                                                    fontSize = 16.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                        // The auto-mirrored arrow flips direction in right-to-left
                                        // layouts, so it always points toward the reading end of
                                        // the row.
                                        Icon(
                                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                            contentDescription = "Open Item Icon",
                                            modifier = modifier.padding(top = 0.dp, end = 10.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The overlay is added on top of the list, which stays composed underneath it.
        if (showSpinner.value) {
            // The 40dp bottom padding shrinks the centring area, which lifts the spinner 20dp
            // above the true centre of the screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 40.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * The preview uses only default parameters, so the model comes from viewModel() and the preview
 * shows whatever state that instance starts with.
 */
@Preview
@Composable
fun PayrollScreenContainerPreview() {
    PayrollScreenContainer()
}
