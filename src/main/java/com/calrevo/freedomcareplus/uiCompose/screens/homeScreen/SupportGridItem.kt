/*
 * Renders the support-services cell of a lazy grid as a blue round help button with a caption, and
 * a tap on the button or anywhere in the cell opens WebViewActivity. Both handlers build the same
 * Intent with three extras: a title resource id, a URL and a screen-name resource id. The URL
 * comes from the view model's caregiver when both it and its supportURL are non-null; otherwise it
 * comes from the cg_services_url string resource and an error is logged. Content extends
 * LazyGridItemScope, so it is drawn from a lazy grid's item content.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.Activities.WebViewActivity
import com.calrevo.freedomcareplus.R

class SupportGridItem(
    private val modifier: Modifier,
    private val activity: ComponentActivity,
    private val viewModel: HomeViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // This local shadows the constructor field and wraps the Column. Its bottom padding and
        // click handler make the whole cell open the same page as the button.
        val modifier = modifier
            .padding(bottom = 2.dp)
            .clickable(
                onClick = {
                    val intent = Intent(activity, WebViewActivity::class.java).apply {
                        // R.string ids are Ints, so title_res_id and screen_name travel as int
                        // extras while the_url is a String. The receiving activity has to read
                        // each extra with the matching key and type.
                        putExtra("title_res_id", R.string.btn_support_services)
                        // The safe call and the Elvis operator cover both a null caregiver and a
                        // non-null caregiver whose supportURL is null. In either case run supplies
                        // the resource string as the URL.
                        val vURL = viewModel.caregiver?.supportURL ?: run {
                            // This error is logged on every tap for as long as no caregiver URL is
                            // available, not just once.
                            Log.e("HomeActivity", "Support URL not found, using default...")
                            activity.resources.getString(R.string.cg_services_url)
                        }
                        putExtra("the_url", vURL)
                        putExtra("screen_name", R.string.support_name)
                    }
                    activity.startActivity(intent)
                }
            )

        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            /// Support Services
            FloatingActionButton(
                onClick = {
                    val intent = Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("title_res_id", R.string.btn_support_services)
                        // This is the same lookup as in the cell handler, so both entry points
                        // open the same page with the same fallback.
                        val vURL = viewModel.caregiver?.supportURL ?: run {
                            Log.e("HomeActivity", "Support URL not found, using default...")
                            activity.resources.getString(R.string.cg_services_url)
                        }
                        putExtra("the_url", vURL)
                        putExtra("screen_name", R.string.support_name)
                    }
                    activity.startActivity(intent)
                },
                modifier = this@SupportGridItem.modifier
                    .background(Color.Transparent)
                    .padding(top = 6.dp),
                shape = CircleShape,
                containerColor = colorResource(id = R.color.action_blue),
                elevation = FloatingActionButtonDefaults.elevation(
                    defaultElevation = 8.dp,
                    pressedElevation = 3.dp,
                    focusedElevation = 4.dp,
                    hoveredElevation = 4.dp,
                ),
            ) { HomeButtonGridComposableSingletons.helpIcon() }

            // The caption uses btn_support_services, the same resource id that both handlers send
            // as title_res_id.
            Text(
                text = stringResource(id = R.string.btn_support_services),
                modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}
