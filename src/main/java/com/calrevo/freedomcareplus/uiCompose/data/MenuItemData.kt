package com.calrevo.freedomcareplus.uiCompose.data

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * onClick may be null; enabled defaults to true when omitted, and a disabled item is not listed.
 */
data class MenuItemData(
    val id: String,
    val title: String,
    val icon: ImageVector,   // <-- Compose vector
    val contentDescription: String,
    val onClick: (() -> Unit)?,
    val enabled: Boolean = true
)
