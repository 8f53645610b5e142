/*
 * Holds prebuilt composable lambdas as vals on a Kotlin object, so each is created once and can be
 * passed straight into help-screen slot parameters. Unlike the profile labels, these texts are
 * hard-coded rather than read from string resources.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R

object HelpNewComposableSingletons {

    internal val longClickExampleText: @Composable () -> Unit = { Text("Example of a long-click action") }

    /**
     * Emits nothing; it fills slot parameters that must receive a lambda but should show no
     * content.
     */
    internal val emptyContent: @Composable () -> Unit = {  }

    internal val arrowForwardIcon: @Composable () -> Unit = { Icon(Icons.Filled.ArrowForward, "",) }

    /**
     * fillMaxSize makes the image take all the space its parent offers, so the enclosing container
     * decides how large the picture appears.
     */
    internal val otgPicture: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.bitmap_otg_android),
            contentDescription = "USB OTG pic",
            modifier = Modifier.fillMaxSize()
        )
    }

    /**
     * Red, underlined Plus Jakarta Sans text; the 10 dp top padding keeps the warning apart from
     * whatever sits above it.
     */
    internal val externalPowerNote: @Composable () -> Unit = {
        Text(
            "Note, do not run devices off battery power alone: use of external power supply is recommended.",
            style = TextStyle(
                fontFamily = FontFamily(Font(R.font.plus_jakarta_sans, FontWeight.Normal)),
                textDecoration = TextDecoration.Underline
            ),
            color = Color.Red,
            modifier = Modifier.padding(top = 10.dp)
        )
    }

    /**
     * The RowScope receiver lets this be passed as row-scoped content, such as a Material 3
     * Button's content slot.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Close") }
}
