/*
 * Draws a vector icon as a white glyph on a circular action_blue background. The class's
 * composable invoke lets an instance be called like a composable lambda.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.calrevo.freedomcareplus.R

class IconContent(private val icon: ImageVector) {
    @Composable
    operator fun invoke() {
        // Modifier order matters here. Clipping before background fills a circle, and the 5dp
        // padding around the 28dp size makes the circle 38dp across. The empty content description
        // gives the icon no accessibility label.
        Icon(
            icon,
            "",
            modifier = Modifier
                .clip(CircleShape)
                .background(colorResource(R.color.action_blue))
                .padding(5.dp)
                .size(28.dp),
            tint = Color.White
        )
    }
}
