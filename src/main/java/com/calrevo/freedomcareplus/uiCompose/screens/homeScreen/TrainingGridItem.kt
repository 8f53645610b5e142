/*
 * TrainingGridItem builds a lazy-grid cell and returns it as a composable lambda for a
 * LazyGridItemScope, so nothing is drawn until a grid item calls that lambda. The cell is a
 * centered column with a round blue floating action button above the Training Center label.
 * Tapping the column or the button writes BottomSheetId.BENEFITS_TRAINING into the MutableState
 * the caller passes in. The caller reacts by reading that shared state. The layout, colours and
 * elevations match the contacts cell; only the id, icon and text differ.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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

/**********************************
 * Training Center grid item; the card and the button both open the benefits training sheet.
 **********************************/
fun TrainingGridItem(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>
): @Composable LazyGridItemScope.() -> Unit = {
    Column(
        modifier = modifier
            .padding(bottom = 2.dp)
            .clickable { sheetId.value = BottomSheetId.BENEFITS_TRAINING },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button needs its own onClick because it handles its own taps, so the column's
        // clickable never fires for presses on the button. Both write the same id. The caller's
        // modifier is reused here, so its settings also apply to the button.
        FloatingActionButton(
            onClick = { sheetId.value = BottomSheetId.BENEFITS_TRAINING },
            modifier = modifier
                .background(Color.Transparent)
                .padding(top = 6.dp),
            shape = CircleShape,
            containerColor = colorResource(R.color.action_blue),
            elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 8.dp,
                pressedElevation = 3.dp,
                hoveredElevation = 4.dp,
                focusedElevation = 4.dp
            )
        ) {
            // The icon is 40 dp and tinted white on action_blue. Its content description is the
            // same string as the label below.
            Icon(
                ImageVector.vectorResource(id = R.drawable.ic_training),
                contentDescription = stringResource(R.string.action_training_center),
                tint = Color.White,
                modifier = Modifier.size(40.dp)
            )
        }
        // The label is padded 12 dp above and 2 dp below, and is centered under the button.
        Text(
            text = stringResource(R.string.action_training_center),
            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
            textAlign = TextAlign.Center
        )
    }
}
