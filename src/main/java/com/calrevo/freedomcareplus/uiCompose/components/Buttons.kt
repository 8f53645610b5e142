/*
 * Draws a pill-shaped Material 3 button with a text label followed by a white icon, filled by a
 * gradient brush that the caller passes in. The button's container is transparent, so the clipped
 * gradient background shows through it.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R

@Composable
fun GradientFAB(
    text: String,
    icon: ImageVector,
    gradient: Brush,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The caller's modifier comes first, so its size and placement apply outside the clip.
    // Clipping to CircleShape before the background keeps the gradient inside the rounded outline.
    // The 5.dp vertical padding sits inside the gradient and makes the button taller.
    Button(
        onClick = {
            onClick()
        },
        modifier = modifier
            .clip(shape = CircleShape)
            .background(gradient)
            .padding(vertical = 5.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 8.dp,
            pressedElevation = 3.dp,
            focusedElevation = 4.dp,
            hoveredElevation = 4.dp,
            disabledElevation = 0.dp
        ),
        contentPadding = PaddingValues(),
    ) {
        Text(
            text = text
        )
        // The icon is placed after the label in the button's row, fixed at 28.dp and tinted white
        // to match contentColor.
        Icon(
            imageVector = icon,
            contentDescription = "",
            modifier = Modifier
                .clip(shape = CircleShape)
                .background(colorResource(R.color.transparent))
                .padding(0.dp)
                .size(28.dp),
            tint = Color.White
        )
    }
}
