/*
 * Fits the (Throwable?) -> Unit completion-handler shape. The error argument is ignored, and only
 * the sheet's visibility at call time decides whether the UI state is reset.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData

class InfoSelectHideCompletion(
    private val infoSelectBottomSheetState: SheetState,
    private val showInfoSelect: MutableState<Boolean>,
    private val selectedItem: MutableState<MenuItemData>,
    private val items: List<MenuItemData>
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // If the sheet is still visible, both states stay untouched.
        if (!infoSelectBottomSheetState.isVisible) {
            showInfoSelect.value = false
            // Falls back to the first entry, so an empty items list throws.
            selectedItem.value = items[0]
        }
    }
}
