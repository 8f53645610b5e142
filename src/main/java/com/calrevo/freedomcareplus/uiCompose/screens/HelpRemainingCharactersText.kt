package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

internal class HelpRemainingCharactersText(
    private val modifier: Modifier,
    private val dirty: Int,
    private val remainingCharacters: MutableState<Int>,
) : Function2<Composer, Int, Unit> {
    /**
     * Reading remainingCharacters here ties this label to that state, so each accepted keystroke
     * redraws the count.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 0xB != 2 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                -1112720481, changed, -1,
                "com.calrevo.freedomcareplus.uiCompose.screens.HelpScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Help.kt:288)",
            )
            // The label reads as the comment string plus the count in brackets, such as "(5)".
            Text(
                stringResource(
                    R.string.comment_label, composer, 0,
                ) + " (${remainingCharacters.value})",
                modifier,
                if (remainingCharacters.value > 0) Color.Black
                else Color.DarkGray,
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, dirty and 0x70, 0, 131064,
            )
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
