/*
 * Shows a folder picker on the pay screen: a labelled box displays the current folder name, and
 * tapping it opens a dropdown of folder names. The list of string resource keys depends on the
 * view model's isFromPayButton flag and is shown localized. Each chosen key is turned into a
 * DocumentType by mapStringToDocumentType. A selection, whether the user makes it or a pending
 * preSelectedType forces it, stores the type in the view model and then asks the model to fetch
 * data for that type.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.DocumentType
import com.calrevo.freedomcareplus.uiCompose.screens.payScreen.PayScreenViewModel
import java.util.Locale

/**
 * The default model comes from viewModel(), which returns the instance scoped to the nearest
 * ViewModelStoreOwner, so this picker shares state with the rest of the screen.
 */
@Composable
fun FileDropdownFilterView(
    modifier: Modifier = Modifier,
    model: PayScreenViewModel = viewModel()
) {
    // Index into both englishReasonsKeys and localizedReasons. It starts at 0, the select-folder
    // prompt, and the menu item at index 0 is disabled, so the user cannot pick the prompt again.
    val selectedFolder = remember { mutableIntStateOf(0) }

    // Drives the DropdownMenu expanded flag. The text, the box and the arrow button set it to
    // true, and a dismiss or a selection sets it to false.
    val openFoldersDropDownMenu = remember { mutableStateOf(false) }

    // English keys list
    val englishReasonsKeys = if (model.isFromPayButton) {
        // Seven entries: the prompt plus six pay-document folders, each of which maps to a
        // different DocumentType.
        listOf(
            R.string.select_folder,
            R.string.paystub_dropdown_option,
            R.string.w2_dropdown_option,
            R.string.w4_dropdown_option,
            R.string.ten99_dropdown_option,
            R.string.insta_dropdown_option,
            R.string.direct_dropdown_option
        )
    } else {
        // Three entries: the prompt, general, and a third entry chosen by office ID. For the three
        // listed IDs it is daily reports instead of timesheet, but both map to TIMESHEETS, so the
        // fetch is the same.
        listOf(
            R.string.select_folder,
            R.string.general_dropdown_option,
            if (MyApplication.getOfficeID() != "11683" && MyApplication.getOfficeID() != "11881" && MyApplication.getOfficeID() != "12937") { R.string.timesheet_dropdown_option }
            else
            { R.string.daily_reports_dropdown_option }
        )
    }

    // Localized list
    val localizedReasons = englishReasonsKeys.map { stringResource(id = it) }

    // A configuration context with Locale.ENGLISH makes the selected key resolve to its English
    // text whatever language the device uses.
    val context = LocalContext.current
    // Create a configuration with Locale set to English
    val configuration = Configuration().apply {
        setLocale(Locale.ENGLISH)
    }
    // Create the context with the new configuration
    val englishContext = context.createConfigurationContext(configuration)
    // Now get the string resource using the englishContext
    val selectedReason = englishContext.resources.getString(englishReasonsKeys[selectedFolder.intValue])

    // This is a var so that the pre-selection block below can overwrite it in the same composition
    // pass, before the box reads it.
    var localizedSelectedReason = localizedReasons[selectedFolder.intValue]

    // Clearing preSelectedType at the end of this block makes it run once. Without that, every
    // recomposition would reset the index to 2 and fetch again.
    if (model.preSelectedType.isNotEmpty()) {
        // When a pre-selected type exists, index 2 is forced once and the type is used up. That is
        // the third entry of whichever
        // list was built: W-2 after the pay button, otherwise timesheet or daily reports. Both
        // lists have at least three entries, so the index is in range.
        selectedFolder.intValue = 2
        localizedSelectedReason = localizedReasons[selectedFolder.intValue]
        // Here the range check always passes because the index is 2. The fallback key 0 is the
        // prompt, which maps to null, and that skips the fetch.
        val selectedDocCore = mapStringToDocumentType(
            if (selectedFolder.intValue in 0..englishReasonsKeys.lastIndex)
                englishReasonsKeys[selectedFolder.intValue] else englishReasonsKeys[0]
        )
        if (selectedDocCore != null) {
            model.setSelectedDocumentType(selectedDocCore)
            model.fetchDataFromNetwork(selectedDocCore)
        }
        // The menu stays closed after a forced selection, so the user sees the chosen folder
        // rather than the list.
        openFoldersDropDownMenu.value = false
        model.preSelectedType = ""
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The caller's modifier is reused on the spacer, row, text, box, button and menu, so any
        // size or padding passed in applies to each of them, not only to the outer layout.
        Spacer(modifier = modifier)
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.selected_folder),
                modifier = modifier.padding(end = 12.dp),
                style = MaterialTheme.typography.labelLarge
            )

            // The whole box opens the menu. The text and the icon button have their own handlers
            // that do the same, because they take taps on their own area.
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .border(
                        BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                        shape = RoundedCornerShape(10.dp),
                    )
                    .background(colorResource(id = R.color.white))
                    .padding(0.dp)
                    .clickable {
                        openFoldersDropDownMenu.value = true
                    },
                contentAlignment = Alignment.Center,
            ) {
                ClickableText(
                    text = AnnotatedString(localizedSelectedReason),
                    modifier = modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 24.dp),
                    onClick = {
                        openFoldersDropDownMenu.value = true
                    }
                )
                IconButton(
                    onClick = { openFoldersDropDownMenu.value = true },
                    modifier = modifier.align(Alignment.CenterEnd)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = stringResource(R.string.secondary_icon_description)
                    )
                }

                // The menu is placed inside the Box, so it opens anchored to the box.
                DropdownMenu(
                    modifier = modifier
                        .background(colorResource(id = R.color.off_white)),
                    expanded = openFoldersDropDownMenu.value,
                    onDismissRequest = { openFoldersDropDownMenu.value = false },
                ) {
                    // Items are listed from localizedReasons, but the tapped index is looked up in
                    // englishReasonsKeys. Both lists are built from the same keys in the same
                    // order, so the indexes match. Example: after the pay button, tapping index 2
                    // picks the W-2 key, which maps to W2, is stored in the model and is fetched.
                    localizedReasons.forEachIndexed { index, reason ->
                        DropdownMenuItem(
                            text = { Text(reason) },
                            onClick = {
                                selectedFolder.intValue = index
                                val selectedDocType = mapStringToDocumentType(
                                    if (index in 0..englishReasonsKeys.lastIndex)
                                        englishReasonsKeys[index] else englishReasonsKeys[0]
                                )
                                if (selectedDocType != null) {
                                    // The type is stored before the fetch starts, in the same
                                    // order as on the pre-selection path.
                                    model.setSelectedDocumentType(selectedDocType)
                                    model.fetchDataFromNetwork(selectedDocType)
                                }
                                openFoldersDropDownMenu.value = false
                            },
                            enabled = index != 0
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps a string resource id, not displayed text, to a DocumentType. The select-folder key and any
 * unknown id give null, and both callers skip the model update and the fetch on null. Timesheet
 * and daily reports share TIMESHEETS.
 */
fun mapStringToDocumentType(stringResId: Int): DocumentType? {
    return when (stringResId) {
        R.string.general_dropdown_option -> DocumentType.GENERAL
        R.string.paystub_dropdown_option -> DocumentType.PAYSTUBS
        R.string.w2_dropdown_option -> DocumentType.W2
        R.string.w4_dropdown_option -> DocumentType.W4
        R.string.ten99_dropdown_option -> DocumentType.TEN99
        R.string.insta_dropdown_option -> DocumentType.INSTARECEIPTS
        R.string.direct_dropdown_option -> DocumentType.DIRECT_DEPOSITS
        R.string.timesheet_dropdown_option,
        R.string.daily_reports_dropdown_option -> DocumentType.TIMESHEETS
        else -> null
    }
}
