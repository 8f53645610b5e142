package com.calrevo.freedomcareplus.uiCompose.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetSelectItemData
import kotlinx.coroutines.launch

/**
 * A Material 3 Compose bottom sheet that displays a header with subtitle and a scrollable
 * list of clickable selection items.
 *
 * Features:
 * - Modal bottom sheet behavior with dismiss capability
 * - Optional header with title and subtitle
 * - Scrollable list of selectable items
 * - Close button positioned at top-end of the sheet when a title or subtitle is shown
 * - Automatic visibility control for each item
 * - Divider between the header and list
 * - Coroutine-based click handling
 *
 * The sheet automatically adapts to device navigation bar height.
 *
 * @param modifier Optional [Modifier] for the root sheet container.
 * @param title Optional header title displayed at the top of the sheet.
 * @param subtitle Optional subtitle displayed below the header title.
 * @param items List of [BottomSheetSelectItemData] rendered as selectable rows.
 * Each item defines:
 * - Visibility state (isDivider)
 * - Label text
 * - Click handler launched in the coroutine scope
 * @param hideAction Called when the sheet requests dismissal
 * (close button or swipe gesture) and after an item's click handler completes.
 *
 * @see ModalBottomSheet
 * @see BottomSheetSelectItemData
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetSelect(
    modifier: Modifier = Modifier,
    title: String = "Select",
    subtitle: String = "",
    items: List<BottomSheetSelectItemData>,
    hideAction: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // The height is recomputed on each recomposition, and the latest value is read here. It is
    // applied once, as bottom padding inside the Box, so the content ends up that many dp above
    // the sheet's bottom.
    val navigationBarHeight by rememberUpdatedState(getNavigationBarHeight(context))

    // Dismissal only notifies the caller. The sheet stays while this composable remains in the
    // composition.
    ModalBottomSheet(
        onDismissRequest = {
            hideAction()
        },
        modifier = Modifier
    ) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .padding(
                    top = 0.dp,
                    bottom = navigationBarHeight.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The close button appears only when a title or subtitle is non-blank. With the
            // default "Select" title it is always shown, so passing both blank leaves only swipe
            // or scrim dismissal.
            if (!title.isBlank() || !subtitle.isBlank()) {
                IconButton(
                    modifier = modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            end = 6.dp,
                            bottom = 18.dp
                        ),
                    onClick = {
                        hideAction()
                    }
                ) {
                    Icon(
                        modifier = modifier.padding(
                            top = 0.dp,
                            bottom = 18.dp
                        ),
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(id = R.string.btn_close)
                    )
                }
            }

            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .background(Color.Transparent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (!title.isBlank()) {
                    Text(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(
                                top = 0.dp,
                                bottom = if (subtitle.isBlank()) 18.dp else 8.dp,
                            ),
                        text = title,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }


                if (!subtitle.isBlank()) {
                    Text(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(
                                start = 26.dp,
                                end = 26.dp,
                                top = 8.dp,
                                bottom = 18.dp,
                            ),
                        text = subtitle,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleSmall
                    )
                }

                // This divider is drawn even when both the title and subtitle are blank.
                Divider()

                //  bottom sheet content that needs to be scroll
                LazyColumn(
                    content = {
                        items(items) { item ->
                            if (item.isDivider) {
                                Row(
                                    modifier = modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The sheet is dismissed only after onClickListener
                                            // finishes, so a suspending handler keeps the sheet
                                            // open until it returns. The completion handler runs
                                            // whether it returns, throws or is cancelled, so
                                            // hideAction is still called in each case.
                                            coroutineScope
                                                .launch {
                                                    item.onClickListener()
                                                }
                                                .invokeOnCompletion {
                                                    hideAction()
                                                }
                                        },
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        modifier = modifier
                                            .padding(
                                                vertical = 22.dp,
                                            )
                                            .fillMaxWidth(),
                                        text = item.label,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                }
                                // Each visible row has its own divider below it, including the
                                // last one.
                                Divider()
                            }
                        }
                    }
                )
            }
        }
    }
}

/** Returns the system navigation bar's height in dp, or 0 when it is not available. */
@Composable
fun getNavigationBarHeight(context: Context): Int {
    val resources = context.resources
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        // Resource IDs below 100 are treated as unavailable and give 0. Otherwise the pixel size
        // is divided by the display density and truncated to whole dp.
        if (resourceId < 100) 0 else (resources.getDimensionPixelSize(resourceId) / resources.displayMetrics.density).toInt()
    } else {
        0
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetFull() {
    BottomSheetScaffold(
        sheetContent = {

        },
        content = {

        }
    )
}

@Preview
@Composable
fun BottomSheetSelectViewPreview() {
    BottomSheetSelect(
        title = "Select",
        items = listOf(
            BottomSheetSelectItemData("Option 1", {}),
            BottomSheetSelectItemData("Option 2", {}),
            BottomSheetSelectItemData("Option 3", {}),
        ),
        hideAction = {}
    )
}
