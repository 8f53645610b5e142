package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label content of a single patient entry in [HelpPatientDropdownContent].
 */
internal class HelpPatientItemLabel(private val name: String) {
    @Composable
    operator fun invoke() {
        // Shows the name exactly as given, without trimming or formatting.
        Text(name)
    }
}
