/*
 * Click handler for the CDPAP connect action. It either sets the shared bottom-sheet state to the
 * CDPAP sheet or opens WebViewActivity on the caregiver's connect URL, and
 * MyApplication.showCDPAPDialog() decides which.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

import com.calrevo.freedomcareplus.Activities.WebViewActivity
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId

internal class CdpapConnectAction(val sheetId : MutableState<BottomSheetId> , val viewModel : HomeViewModel, val activity : ComponentActivity) : () -> Unit {
    override fun invoke() {

        if (MyApplication.showCDPAPDialog()) {
            sheetId.value = BottomSheetId.CDPAP
        }
        else {
            val caregiver = viewModel.caregiver
            // With no caregiver loaded yet the tap does nothing. The extras pass string resource
            // IDs, not text, for the web screen's title and screen name.
            if (caregiver != null) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("the_url", caregiver.getConnectUrl())
                intent.putExtra("title_res_id", R.string.action_cdpap_connect)
                intent.putExtra("screen_name", R.string.cdpap_connect_name)
                activity.startActivity(intent)
            }
        }

    }

}
