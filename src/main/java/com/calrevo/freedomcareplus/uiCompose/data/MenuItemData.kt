/*
 * Describes one menu entry for a Compose UI, with its label, vector icon, accessibility text and
 * action.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * onClick may be null, and visible defaults to true.
 */
data class MenuItemData(
    val id: String,
    val title: String,
    val icon: ImageVector,   // <-- Compose vector
    val contentDescription: String,
    val onClick: (() -> Unit)?,
    val visible: Boolean = true
)
