package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Label content of a single patient entry in [HelpPatientDropdownContent].
 */
internal class HelpPatientItemLabel(private val name: String) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only when nothing changed and the composer allows skipping.
        if (changed and 0xB != 2 || !composer.skipping) {
            // Shows the name exactly as given, without trimming or formatting.
            Text(
                name,
                null,
                0L,
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 131070,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
