/*
 * SupportServiceClick returns a click handler that starts WebViewActivity with three extras: a
 * title resource id, a URL and a screen-name resource id. The URL is the caregiver's supportURL
 * from the view model. A logged default string resource is used when the caregiver or its URL is
 * null.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import com.calrevo.freedomcareplus.Activities.WebViewActivity

fun SupportServiceClick(
    activity: ComponentActivity,
    viewModel: HomeViewModel
): () -> Unit = {
    val i = Intent(activity, WebViewActivity::class.java)
    i.putExtra("title_res_id", com.calrevo.freedomcareplus.R.string.btn_support_services)

    // Fall back to the default services URL when the caregiver has none
    val url = viewModel.caregiver?.supportURL
        ?: run {
            Log.e("HomeActivity", "Support URL not found, using default...")
            // The default is read from the activity's resources each time the handler runs.
            activity.resources.getString(com.calrevo.freedomcareplus.R.string.cg_services_url)
        }

    i.putExtra("the_url", url)
    i.putExtra(
        "screen_name",
        com.calrevo.freedomcareplus.R.string.support_name
    )
    activity.startActivity(i)
}
