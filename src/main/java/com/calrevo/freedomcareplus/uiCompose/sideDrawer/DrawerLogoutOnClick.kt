package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap on the logout entry: selects it, closes the drawer and runs its action, which opens the
 * logout confirmation.
 */
class DrawerLogoutOnClick(
    private val selectedItem: MutableState<MenuItemData>,
    private val logout: MenuItemData,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = logout
        scope.launch { drawerState.close() }
        logout.onClick?.invoke()
    }
}
