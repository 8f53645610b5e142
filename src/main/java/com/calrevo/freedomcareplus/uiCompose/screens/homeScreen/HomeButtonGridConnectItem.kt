/*
 * Renders one cell of the home button grid: a gradient person-add button over a centred label.
 * Tapping the cell or the button runs the same choice. If MyApplication.showCDPAPDialog() returns
 * true, the caller's sheetId state is set to the CDPAP sheet. Otherwise a WebViewActivity opens on
 * the view model's caregiver connect URL.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.Activities.WebViewActivity
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.components.GradientFAB
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

/**
 * Extending LazyGridItemScope means this can only be called from inside a lazy grid item; sheetId
 * is owned by the caller and is only written here.
 */
@Composable
internal fun LazyGridItemScope.HomeButtonGridConnectItem(
    modifier: Modifier,
    sheetId: MutableState<BottomSheetId>,
    viewModel: HomeViewModel,
    activity: ComponentActivity,
    gradient: Brush,
) {
    Column(
        modifier = modifier
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 2.dp)
            .clickable {
                // Show the CDPAP sheet, or open the caregiver's connect page in a web view
                if (MyApplication.showCDPAPDialog()) {
                    sheetId.value = BottomSheetId.CDPAP
                } else {
                    // When caregiver is null there is no connect URL, so the tap does nothing.
                    viewModel.caregiver?.let {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        // The extra keys are plain string literals and must match the names the
                        // web view activity reads; title and screen name travel as Int resource
                        // ids, not resolved text.
                        intent.putExtra("the_url", it.connectUrl)
                        intent.putExtra("title_res_id", R.string.action_cdpap_connect)
                        intent.putExtra("screen_name", R.string.cdpap_connect_name)
                        activity.startActivity(intent)
                    }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // onClick repeats the column's branch so tapping the icon behaves like tapping the cell; a
        // change to one handler must be copied to the other.
        GradientFAB(
            text = "",
            icon = Icons.Default.PersonAdd,
            gradient = gradient,
            modifier = Modifier.wrapContentWidth().padding(horizontal = 0.dp, vertical = 0.dp),
            onClick = {
                if (MyApplication.showCDPAPDialog()) {
                    sheetId.value = BottomSheetId.CDPAP
                } else {
                    viewModel.caregiver?.let {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("the_url", it.connectUrl)
                        intent.putExtra("title_res_id", R.string.action_cdpap_connect)
                        intent.putExtra("screen_name", R.string.cdpap_connect_name)
                        activity.startActivity(intent)
                    }
                }
            }
        )

        // The button text is empty, so this label is the cell's only caption; it uses the same
        // resource passed as the web view title.
        Text(
            text = stringResource(R.string.action_cdpap_connect),
            modifier = Modifier.padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 2.dp),
            textAlign = TextAlign.Center,
        )
    }
}
