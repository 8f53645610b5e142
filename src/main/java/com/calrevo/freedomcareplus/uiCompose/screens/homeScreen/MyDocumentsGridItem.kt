/*
 * Draws one home-screen grid cell: a round blue button with an icon, above a centered "my
 * documents" label. A tap on the cell or on the button writes BottomSheetId.MY_DOCUMENTS into the
 * shared sheetId state, so any code observing that same MutableState sees the change. The class is
 * created with a modifier and the state holder, then called like a function from a lazy grid item;
 * the scope argument is not read.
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
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/**
 * The same modifier is applied to both the outer column and the button, so any size or padding it
 * carries takes effect at both levels.
 */
internal class MyDocumentsGridItem(private val modifier: Modifier,
                                   private val sheetId: MutableState<BottomSheetId>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Padding comes before clickable, so the bottom 2dp strip lies outside the tap area.
        Column(modifier = modifier
            .padding(bottom = 2.dp)
            .clickable { sheetId.value = BottomSheetId.MY_DOCUMENTS },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The button handles its own taps, so it repeats the column's assignment to open the
            // same sheet.
            FloatingActionButton(onClick = { sheetId.value = BottomSheetId.MY_DOCUMENTS },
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
                // The icon comes from a shared holder of composables used by the home grid cells.
                HomeButtonGridComposableSingletons.contentCopyIcon()
            } // END GRID ICON
            // The 12dp top padding sets the gap between the button and its label.
            Text(text = stringResource(id = R.string.action_my_documents),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 12.dp, bottom = 2.dp))
        }      }
}
