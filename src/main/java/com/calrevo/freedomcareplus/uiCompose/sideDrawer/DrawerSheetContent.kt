/*
 * Lays out the navigation drawer's body in two parts: a top-aligned column of ordinary menu
 * entries and a separate logout entry held at the bottom of a full-size box. Each entry's
 * highlight comes from comparing it with the shared selectedItem state. Clicks go to
 * DrawerItemOnClick or DrawerLogoutOnClick, which also receive the coroutine scope and the drawer
 * state. Colors come from app resources: navy for ordinary selections and red for logout.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData
import kotlinx.coroutines.CoroutineScope

/**
 * The two MutableState fields belong to the caller, and reading them while composing means that
 * changes made elsewhere recompose the highlight.
 */
class DrawerSheetContent(
    private val modifier: Modifier,
    private val items: List<MenuItemData>,
    private val openLogoutDialog: MutableState<Boolean>,
    private val selectedItem: MutableState<MenuItemData>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // The box fills the available space so that BottomCenter alignment puts the logout entry
        // at the drawer's bottom edge while the column stays at the top.
        Box(modifier.fillMaxSize()) {
            Column {
                Spacer(modifier.height(12.dp))
                // Entries with id logout or with visible set to false are skipped. For items A,
                // logout and B with B hidden, only A is listed here.
                items.filter { it.id != "logout" && it.visible }.forEach { item ->
                    NavigationDrawerItem(
                        label = DrawerItemLabel(item),
                        selected = item == selectedItem.value,
                        onClick = DrawerItemOnClick(item, selectedItem, items, scope, drawerState),
                        modifier = modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                        icon = { DrawerItemIcon(item)() },
                        colors = NavigationDrawerItemDefaults.colors(
                            selectedContainerColor = colorResource(R.color.navy),
                            unselectedContainerColor = Color.Transparent,
                            selectedIconColor = colorResource(R.color.off_white),
                            selectedTextColor = colorResource(R.color.off_white),
                            selectedBadgeColor = colorResource(R.color.navy),
                        )
                    )
                }
            }
            // The logout entry is pinned to the bottom of the drawer
            val logout = items.first { it.id == "logout" }
            // The lookup above throws when no item has id logout, and it ignores that item's
            // visible flag. The entry is highlighted only while the logout dialog is open and
            // logout is selected. If selectedItem is logout but the dialog is closed, it is not
            // highlighted.
            NavigationDrawerItem(
                label = DrawerLogoutLabel(logout),
                selected = if (openLogoutDialog.value) logout == selectedItem.value else false,
                onClick = DrawerLogoutOnClick(selectedItem, logout, scope, drawerState),
                modifier = modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 8.dp, bottom = 8.dp),
                icon = { DrawerItemIcon(logout)() },
                colors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = colorResource(R.color.button_red),
                    unselectedContainerColor = Color.Transparent,
                    selectedIconColor = colorResource(R.color.off_white),
                    unselectedIconColor = colorResource(R.color.button_red),
                    selectedTextColor = colorResource(R.color.off_white),
                    unselectedTextColor = colorResource(R.color.button_red),
                    selectedBadgeColor = colorResource(R.color.navy),
                )
            )
        }
    }

}
