/*
 * Suspends the caller until the counselor contact sheet state finishes hiding.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.material3.SheetState

private suspend fun hideCounselorContactSheet(counselorContactBottomSheetState: SheetState) {
    counselorContactBottomSheetState.hide()
}
