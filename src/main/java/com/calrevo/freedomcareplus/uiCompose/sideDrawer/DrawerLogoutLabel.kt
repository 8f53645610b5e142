package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

/**
 * Label slot of the logout entry pinned to the bottom of the drawer.
 */
fun DrawerLogoutLabel(logout: MenuItemData): @Composable () -> Unit = {
    Text(text = logout.title)
}
