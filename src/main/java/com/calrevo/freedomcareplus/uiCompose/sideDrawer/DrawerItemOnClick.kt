package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap on a drawer entry: highlights it, closes the drawer and runs the entry's action. An entry
 * without an action hands the highlight back to the first entry (home).
 */
class DrawerItemOnClick(
    private val item: MenuItemData,
    private val selectedItem: MutableState<MenuItemData>,
    private val items: List<MenuItemData>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = item
        scope.launch { drawerState.close() }
        val onClick = item.onClick
        if (onClick != null) {
            onClick()
        } else {
            selectedItem.value = items[0]
        }
    }
}
