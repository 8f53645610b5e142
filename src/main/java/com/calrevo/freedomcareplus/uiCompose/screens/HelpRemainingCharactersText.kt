/*
 * Shows the comment label plus the count of characters left in parentheses, read from the state
 * that the comment field's change handler updates.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

internal class HelpRemainingCharactersText(
    private val modifier: Modifier,
    private val dirty: Int,
    private val remainingCharacters: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // With 12 left the text ends in " (12)"; at zero it turns dark gray.
        Text(
            stringResource(R.string.comment_label) + " (${remainingCharacters.value})",
            modifier,
            if (remainingCharacters.value > 0) Color.Black
            else Color.DarkGray,
        )
    }
}
