/*
 * Two composables draw a fixed-colour status icon, red for errors and green for success, with end
 * padding so text can sit beside it.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun ErrorIcon(modifier: Modifier = Modifier, icon: ImageVector = Icons.Default.ErrorOutline) {
    // A null contentDescription makes screen readers skip the icon. The 8 dp end padding is
    // appended after the caller's modifier.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = modifier.padding(end = 8.dp),
        tint = Color.Red
    )
}

@Composable
fun SuccessIcon(modifier: Modifier = Modifier, icon: ImageVector = Icons.Default.Check) {
    // Matches ErrorIcon except for the default image and the tint.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = modifier.padding(end = 8.dp),
        tint = Color.Green
    )
}
