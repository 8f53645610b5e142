package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import kotlin.jvm.internal.Ref

/**
 * The support form of HelpScreen as one lazy list item: HelpScreenContent, with the values it
 * takes by reference wrapped in refs.
 */
@Composable
internal fun LazyItemScope.HelpContent(
    modifier: Modifier,
    onDismiss: () -> Unit,
    errorState: State<String?>,
    showDialog: MutableState<Boolean>,
    supportSesLimitManager: SupportSesLimitManager,
    patients: List<PersonRecord>,
    characterLimit: Int,
    commentText: MutableState<String>,
    remainingCharacters: MutableState<Int>,
    openReasonsDropDownMenu: MutableState<Boolean>,
    displayedReason: String,
    localizedReasons: List<String>,
    selectedReason: MutableState<Int>,
    openPatientsDropDownMenu: MutableState<Boolean>,
    patientNames: List<String>,
    selectedPatient: MutableState<Int>,
    viewModel: HomeViewModel,
    englishReason: String,
    allPatients: String,
    context: Context,
    errorText: MutableState<String>,
    showSuccessDialog: State<Boolean>,
) {
    HelpScreenContent(
        modifier, onDismiss, errorState, objectRef(showDialog), supportSesLimitManager,
        objectRef(patients), characterLimit, commentText, remainingCharacters,
        openReasonsDropDownMenu, displayedReason, localizedReasons, selectedReason,
        openPatientsDropDownMenu, objectRef(patientNames), selectedPatient, viewModel,
        objectRef(englishReason), allPatients, context, errorText, showSuccessDialog
    ).invoke(this)
}

private fun <T> objectRef(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().apply { element = value }
