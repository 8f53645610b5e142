/*
 * A no-argument callback that clears showHelp and moves the selection back to the first menu
 * entry.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

class ShowHelpClose(
    private val showHelp: MutableState<Boolean>,
    private val selectedItem: MutableState<MenuItemData>,
    private val items: List<MenuItemData>
) : () -> Unit {

    override fun invoke() {
        showHelp.value = false
        // An empty items list throws here.
        selectedItem.value = items[0]
    }

}
