/*
 * Hides the held bottom sheet; because it suspends, it must run inside a coroutine.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.SheetState

class InfoSelectHide(private val infoSelectBottomSheetState: SheetState) {

    suspend operator fun invoke() {
        infoSelectBottomSheetState.hide()
    }
}
