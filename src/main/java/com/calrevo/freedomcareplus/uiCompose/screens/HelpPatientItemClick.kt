package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

/**
 * Click handler of a single patient entry in [HelpPatientDropdownContent]: selects the entry's
 * [index] and closes the dropdown.
 */
internal class HelpPatientItemClick(
private val index: Int,
private val openPatientsDropDownMenu: MutableState<Boolean>,
private val selectedPatient: MutableState<Int>,
) : Function0<Unit> {
/**
 * Writes the index captured for this item, then closes the menu.
 */
override fun invoke() {
    selectedPatient.value = index
    openPatientsDropDownMenu.value = false
}
}
