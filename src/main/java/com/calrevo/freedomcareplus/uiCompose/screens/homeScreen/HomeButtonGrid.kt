/*
 * Builds the home screen's three-column button grid and decides which tiles appear from the office
 * ID, the device API level and the caregiver's showConnect flag. Every tile gets the modifier,
 * plus the shared sheetId state, the view model or the hosting activity as it needs. Tiles can
 * therefore open a bottom sheet or act through the activity. A preview renders the grid with no
 * sheet selected.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.annotation.SuppressLint
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

@Composable
fun HomeButtonGridView(modifier: Modifier = Modifier, viewModel: HomeViewModel = viewModel(), sheetId: MutableState<BottomSheetId>) {
    // The grid expects to be hosted directly by a ComponentActivity, which is passed to tiles 5,
    // 6, 7, 10 and 11.
    val activity = (LocalLifecycleOwner.current as ComponentActivity)
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 36.dp),
        verticalArrangement = Arrangement.spacedBy(42.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Tile 1 always comes first, and later tiles shift position depending on which conditional
        // tiles are emitted.
        item {
           homeGridItem1(modifier, viewModel, sheetId)
        }
        // Offices 11683, 11881 and 12937 get a reduced button set
        if(MyApplication.officeID != "11683" && MyApplication.officeID != "11881" && MyApplication.officeID != "12937"){
            item {
                homeGridItem2(modifier, sheetId)
            }
        }
        item {
           homeGridItem3(modifier, sheetId)
        }
        // The same office test swaps tile 4 for tile 5, so those offices keep a tile in this slot.
        // On API 33 without connect, office 11683 gets tiles 1, 3, 5, 7, 8, 9 and 10, which is
        // seven tiles in three rows.
        if (MyApplication.officeID != "11683" && MyApplication.officeID != "11881" && MyApplication.officeID != "12937") {
            item {
                homeGridItem4(modifier, sheetId)
            }
        } else {
            item {
                homeGridItem5(modifier, activity, viewModel)
            }
        }
        // Only shown for offices 1018 and 3231
        if(MyApplication.officeID == "1018" || MyApplication.officeID == "3231"){
            item {
                homeGridItem6(modifier, sheetId, viewModel, activity)
            }
        }

        item {
            homeGridItem7(modifier, activity, viewModel)
        }

        item {
            homeGridItem8(modifier, sheetId)
        }
        item {
            homeGridItem9(modifier, sheetId)
        }
        // Tile 10 is added only on devices at API level 33 or lower.
        if(Build.VERSION.SDK_INT <= 33){
            item {
                homeGridItem10(modifier, activity)
            }
        }
        // Tile 11 needs a caregiver whose showConnect equals 1, and a null caregiver skips it.
        if(viewModel.caregiver != null) {
            if (viewModel.caregiver!!.showConnect == 1) {
                // The horizontal gradient is created here, outside the item block, and handed to
                // tile 11.
                val brush = Brush.horizontalGradient(
                    listOf(
                        Color(0xFF6A86B8),
                        Color(0xFFFF4338)
                    )
                )
                item {
                    homeGridItem11(modifier, sheetId, viewModel, activity, brush)
                }
            }
        }
    }
}

@SuppressLint("UnrememberedMutableState")
@Preview
@Composable
fun HomeScreenGridViewPreview() {
    // The state is created without remember, which the SuppressLint above silences. NONE starts
    // the preview with no sheet open, and viewModel() supplies the default HomeViewModel.
    HomeButtonGridView(sheetId = mutableStateOf(BottomSheetId.NONE))
}
