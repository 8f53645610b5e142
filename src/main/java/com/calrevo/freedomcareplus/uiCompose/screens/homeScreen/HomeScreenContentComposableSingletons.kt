/*
 * Supplies a composable lambda that draws the filled drop-down arrow at Icon's default size,
 * labelled "Dropdown Arrow" for accessibility services.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Dropdown arrow icon used by the home screen content.
 */
object HomeScreenContentComposableSingletons {
  internal var dropdownArrowIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ArrowDropDown,
      contentDescription = "Dropdown Arrow"
    )
  }
}
