/*
 * Wraps one menu entry so that calling the instance from composable code draws the entry's vector
 * icon with its content description.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

class DrawerItemIcon(private val item: MenuItemData) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = item.icon,
            contentDescription = item.contentDescription
        )
    }
}
