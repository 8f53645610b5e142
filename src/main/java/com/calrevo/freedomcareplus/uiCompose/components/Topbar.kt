/*
 * Builds the top bar for the app's screens: a full-width background image with a row drawn over it
 * holding a drawer menu icon, a two-line caption, and either an animated icon or a state image.
 * The caption and the right-hand image both come from the caregiver record `model.cg` and from the
 * office ID returned by `MyApplication.getOfficeID()`. The `showAlice` field on that record
 * chooses the branch. With 1 you get the state label plus the animated icon, with 0 the generic
 * caregiver label plus a state image, and with null the generic label plus the animated icon.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.Activities.WebViewActivity
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * `openDrawer` is called only by the menu icon. `model` defaults to the `HomeViewModel` from the
 * nearest ViewModelStoreOwner, so callers usually pass only the callback.
 */
@Composable
fun AppScreenTopBar(
    modifier: Modifier = Modifier,
    openDrawer: () -> Unit,
    model: HomeViewModel = viewModel()
) {
    // The lifecycle owner is cast to `ComponentActivity`, so this composable has to be hosted by
    // one; the cast fails otherwise. The activity is kept so the icon's click handler can start
    // another activity.
    val activity: ComponentActivity = LocalLifecycleOwner.current as ComponentActivity
    // `cg` is dereferenced with `!!` further down, so `model.cg` must already be set when this
    // composes.
    val cg: PersonRecord? = model.cg
    // The transition runs for as long as the composable stays in composition, and it drives only
    // the icon's pulse.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // The pulse eases from 1.0 to 1.1 over 2000 ms and then reverses, so one grow-and-shrink cycle
    // takes 4000 ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.1f, // Increase this value for a more pronounced scale in/out effect
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )

    // The children stack in order, so the Column is drawn on top of the background image.
    Box(
        contentAlignment = Alignment.TopCenter,
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Transparent)
    ) {
        // `FillBounds` stretches the drawable to the full width without keeping its aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.dashboard),
            contentDescription = "",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillBounds
        )
        // The caller's `modifier` is chained into this Column and the nested layouts as well, so
        // its settings apply at each level, not just once on the Box.
        Column(
            modifier = modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        )
        {
            // `SpaceBetween` places the menu icon at the start, the caption column in the middle
            // and the image at the end. The 18 dp end padding keeps the image off the edge.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 16.dp,
                        end = 18.dp,
                        bottom = 0.dp
                    ),// top bar top padding
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // `clickable` comes before `padding`, so the touch target is the whole 35 + 2×15 =
                // 65 dp square, not just the 35 dp glyph.
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "",
                    modifier = Modifier
                        .clickable { openDrawer() }
                        .padding(15.dp)
                        .size(35.dp),
                    tint = Color.White
                )


                // The fixed 80 dp height with `SpaceEvenly` spreads the two caption lines evenly,
                // whatever the font's line height.
                Column(
                    modifier = modifier.height(80.dp), // Adjust height as needed
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally,

                    )
                {
                    // Safely handle nullable showAlice
                    val stateLabel = if (cg!!.showAlice != null && cg!!.showAlice == 1) {
                        // A state-specific label is used only when `showAlice` is exactly 1. For
                        // example, office "5902" selects `mo_state_label`, and both "1018" and
                        // "3231" select `ny_state_label`. Any unmatched ID falls back to
                        // `caregiver`.
                        when (MyApplication.getOfficeID()) {
                            "1018", "3231" -> stringResource(id = R.string.ny_state_label)
                            "5902" -> stringResource(id = R.string.mo_state_label)
                            "6668" -> stringResource(id = R.string.pa_state_label)
                            "7211" -> stringResource(id = R.string.nv_state_label)
                            "10465" -> stringResource(id = R.string.az_state_label)
                            "11683" -> stringResource(id = R.string.in_state_label)
                            "11881" -> stringResource(id = R.string.ga_state_label)
                            "12937" -> stringResource(id = R.string.ct_state_label)
                            "12970" -> stringResource(id = R.string.co_state_label)
                            "13366" -> stringResource(id = R.string.or_state_label)
                            else -> stringResource(id = R.string.caregiver)
                        }
                    } else {
                        // This branch covers `showAlice` being null or any value other than 1.
                        stringResource(id = R.string.caregiver)
                    }

                    // This is the first caption line, the label resolved above.
                    Text(
                        text = stateLabel,
                        color = colorResource(R.color.off_white),
                        fontSize = 20.sp
                    )


                    // After the `!!` above, `cg` is smart-cast to non-null, so this line needs no
                    // further check. In SOC mode the name gets a space and the `soc_label` string
                    // appended.
                    val displayName = if (cg.isSOCMode) {
                        cg.fullName + " " + stringResource(R.string.soc_label)
                    } else {
                        cg.fullName
                    }
                    // This is the second caption line, drawn in the same colour and size as the
                    // label.
                    Text(
                        text = displayName,
                        color = colorResource(R.color.off_white),
                        fontSize = 20.sp
                    )


                }


                // This condition is true for null and for every value except 0. So only `showAlice
                // == 0` reaches the state-image branch, and a value of 1 shows both the state
                // label and this icon.
                if (cg!!.showAlice == null || cg.showAlice != 0) {
                    // Animated image
                    Image(
                        painter = painterResource(id = R.drawable.chatbot),
                        contentDescription = "Alice Icon",
                        modifier = Modifier
                            .height(68.dp)
                            .width(48.dp)
                            .padding(
                                start = 0.dp,
                                top = 18.dp,
                                end = 0.dp,
                                bottom = 0.dp
                            ) // alice icon top padding
                            .clickable {
                                // The Intent is built inside the click lambda, so it reads
                                // `cg.aliceUrl` at the moment of the tap rather than at
                                // composition.
                                val intent = Intent(
                                    activity,
                                    WebViewActivity::class.java
                                )
                                // The URL is passed as given; it may be null if the record has
                                // none.
                                intent.putExtra("the_url", cg.aliceUrl)
                                // The title is sent as an int resource ID rather than as text, so
                                // the receiving activity must resolve it itself.
                                intent.putExtra(
                                    "title_res_id",
                                    R.string.action_alice
                                )
                                // Like the title, the screen name is passed as an int resource ID.
                                intent.putExtra("screen_name", R.string.alice_name)
                                // The launch uses the activity cast at the top, so no separate
                                // Context lookup is needed here.
                                activity.startActivity(intent)
                            }
                            .graphicsLayer(
                                scaleX = scale,
                                scaleY = scale
                            ) // Apply scaling here
                    )
                } else {
                    // Fallback to New York
                    var imageResource = painterResource(id = R.drawable.ny)
                    // Mapping of office IDs to state resource IDs
                    when (MyApplication.getOfficeID()) {
                        "5902" -> imageResource = painterResource(id = R.drawable.missouri)
                        "6668" -> imageResource = painterResource(id = R.drawable.penn)
                        "7211" -> imageResource = painterResource(id = R.drawable.nevada)
                        "10465" -> imageResource = painterResource(id = R.drawable.arizona)
                        "11683" -> imageResource = painterResource(id = R.drawable.indiana)
                        "11881" -> imageResource = painterResource(id = R.drawable.georgia)
                        "12937" -> imageResource = painterResource(id = R.drawable.connecticut)
                        "12970" -> imageResource = painterResource(id = R.drawable.colorado)
                        else -> {}
                    }

                    // Displaying the corresponding state image
                    Image(
                        painter = imageResource,
                        contentDescription = "State Icon",
                        modifier = modifier
                            .size(50.dp)
                            .padding(top = 12.dp) // state icon padding
                    )
                }
            }
        }
    }

}


/**
 * The preview renders at 200 dp tall on a Pixel 4 frame with system UI shown.
 */
@Preview(heightDp = 200, showBackground = true, device = Devices.PIXEL_4, showSystemUi = true)
@Composable
fun TopbarContainerPreview() {
    // A no-op lambda is passed because the preview has no drawer to open.
    val openDrawer = {}
    // `model` is left out here, so the preview gets its `HomeViewModel` from `viewModel()`, and
    // its `cg` must be non-null for the bar to compose.
    AppScreenTopBar(openDrawer = openDrawer)
}
