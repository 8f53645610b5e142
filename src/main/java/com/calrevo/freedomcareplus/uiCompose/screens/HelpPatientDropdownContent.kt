package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.jvm.internal.Ref

/**
 * ColumnScope content for the patient-selection dropdown inside [HelpScreen].
 *
 * Emits one [DropdownMenuItem] per entry in [patientNames]; the item at index 0 is disabled.
 * Tapping an item writes its index into [selectedPatient] and closes [openPatientsDropDownMenu].
 *
 * @param patientNames          ObjectRef wrapping the mutable list of patient name strings.
 * @param selectedPatient       MutableState<Int> — index of the currently selected patient.
 * @param openPatientsDropDownMenu MutableState<Boolean> — dropdown open/closed flag.
 */
internal class HelpPatientDropdownContent(
    private val patientNames: Ref.ObjectRef<List<String>>,
    private val selectedPatient: MutableState<Int>,
    private val openPatientsDropDownMenu: MutableState<Boolean>,
) {

    @Composable
    fun invoke(columnScope: ColumnScope) {
        // The list is read from the ref when this content runs, so a list reassigned later
        // shows up on the next recomposition.
        val names = patientNames.element
        // An empty list emits no items and leaves the menu blank.
        names.forEachIndexed { index, name ->
            // The click handler is rebuilt only when a key changes; otherwise the one stored for
            // this item is reused.
            val onClick = remember(selectedPatient, index, openPatientsDropDownMenu) {
                HelpPatientItemClick(index, openPatientsDropDownMenu, selectedPatient)
            }
            // Only the item at index 0 is disabled; all others are enabled.
            DropdownMenuItem(
                text = { HelpPatientItemLabel(name)() },
                onClick = onClick,
                enabled = index != 0,
            )
        }
    }
}
