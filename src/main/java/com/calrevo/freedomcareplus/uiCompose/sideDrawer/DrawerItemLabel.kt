package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

/**
 * Label slot of a drawer entry: the item's title.
 */
fun DrawerItemLabel(item: MenuItemData): @Composable () -> Unit = {
    Text(text = item.title)
}
