/*
 * A no-argument callback that sets showHelp to false and resets the selection to the first menu
 * entry.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

class ShowHelpDismiss(
    private val showHelp: MutableState<Boolean>,
    private val selectedItem: MutableState<MenuItemData>,
    private val items: List<MenuItemData>
) : () -> Unit {
    override fun invoke() {
        showHelp.value = false
        // Needs a non-empty items list, or indexing throws.
        selectedItem.value = items[0]
    }
}
