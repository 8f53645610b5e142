package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the whole body only when the change flags report no changed input and the composer
        // allows skipping; otherwise every item is emitted again.
        if (changed and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                -1105508421, changed, -1,
                "com.calrevo.freedomcareplus.uiCompose.screens.HelpScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Help.kt:268)",
            )
            // The list is read from the ref when this content runs, so a list reassigned later
            // shows up on the next recomposition.
            val names = patientNames.element
            val selectedState = selectedPatient
            val openState = openPatientsDropDownMenu
            var index = 0
            // An empty list emits no items and leaves the menu blank.
            for (name in names) {
                val next = index + 1
                @Suppress("UNCHECKED_CAST")
                val label = composableLambda(
                    composer, -1476330383, true,
                    HelpPatientItemLabel(name),
                ) as Function2<Composer, Int, Unit>
                // This start must stay paired with the end below, or the composer's group
                // structure breaks.
                composer.startReplaceableGroup(1618982084)
                sourceInformation(composer, "CC(remember)P(1,2,3):Composables.kt#9igjgp")
                // All three checks must run so the composer records each remembered key
                val invalid = composer.changed(selectedState) or composer.changed(index) or composer.changed(openState)
                var onClick = composer.rememberedValue()
                // The click handler is rebuilt only when a key changes or nothing is stored yet;
                // otherwise the one stored for this item is reused.
                if (invalid || onClick == Composer.Empty) {
                    onClick = HelpPatientItemClick(index, openState, selectedState)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                // Only the item at index 0 is disabled; all others are enabled.
                @Suppress("UNCHECKED_CAST")
                DropdownMenuItem(
                    label,
                    onClick as Function0<Unit>,
                    null, null, null,
                    index != 0,
                    null, null, null,
                    composer, 6, 476,
                )
                // The index advances only after the handler has captured it, so each item selects
                // its own position.
                index = next
            }
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
