/*
 * ContactsGridItem builds a lazy-grid cell and returns it as a composable lambda for a
 * LazyGridItemScope, so nothing is drawn until a grid item calls that lambda. The cell is a
 * centered column with a round blue floating action button above a text label. Tapping the column
 * or the button writes BottomSheetId.CONTACTS into the MutableState the caller passes in. The
 * caller decides what to do with that value by reading the same state. Setting the same id again
 * while it is already CONTACTS leaves the state's value unchanged.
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
 * Contacts grid item; the card and the button both open the contacts sheet.
 **********************************/
fun ContactsGridItem(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>
): @Composable LazyGridItemScope.() -> Unit = {
    Column(
        modifier = modifier
            .padding(bottom = 2.dp)
            .clickable { sheetId.value = BottomSheetId.CONTACTS },  // CONTACTS CARD CLICK
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button sets the same id in its own onClick because a FloatingActionButton handles
        // its own taps. Without this, taps on the button would do nothing even though the column
        // is clickable. The caller's modifier is applied here as well as to the column, so any
        // size or other settings in it affect both.
        FloatingActionButton(
            onClick = {
                sheetId.value = BottomSheetId.CONTACTS
            },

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
            // The icon is 40 dp and tinted white over the action_blue container. Its content
            // description reuses the label string.
            Icon(
                ImageVector.vectorResource(id = R.drawable.ic_contacts),
                contentDescription = stringResource(R.string.action_contacts),
                tint = Color.White,
                modifier = Modifier.size(40.dp)
            )
        }
        // The label sits 12 dp below the button and reads the same string resource as the icon's
        // content description, so the two always match.
        Text(
            text = stringResource(R.string.action_contacts),
            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
            textAlign = TextAlign.Center
        )
    }
}
