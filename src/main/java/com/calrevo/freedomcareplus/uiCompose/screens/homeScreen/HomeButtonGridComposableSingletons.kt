/*
 * Holds nine composable lambdas, each drawing one Material icon as a white glyph on a filled
 * circle, for any `@Composable () -> Unit` slot. Each lambda uses the same modifier chain: clip to
 * a circle, fill with a colour resource, pad by 5dp, then fix the glyph at 28dp. The coloured disc
 * therefore comes out 5 + 28 + 5 = 38dp across. Only the vector and the colour differ between
 * fields. Because colorResource reads the current context, these lambdas work only when invoked
 * inside composition.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Help
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.CoPresent
import androidx.compose.material.icons.filled.Emergency
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R

/**
 * Round white-on-colour icons used by the home screen button grid.
 */
object HomeButtonGridComposableSingletons {
  /**
   * Clip comes before background so the fill is painted inside the circle; swapping them would
   * leave a square background. Background comes before padding, so the 5dp gap stays coloured and
   * forms the ring around the 28dp glyph.
   */
  internal var calendarIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.CalendarMonth,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  /**
   * Same chain as calendarIcon with the people vector. Nothing here shares the size or colour
   * values, so a change to them must be repeated in every field.
   */
  internal var peopleIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.PeopleAlt,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  internal var coPresentIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.CoPresent,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  /**
   * The only outlined vector here; the AutoMirrored variant flips horizontally in right-to-left
   * layouts, while the others keep their direction.
   */
  internal var helpIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Outlined.Help,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  /**
   * The one field filled with button_red rather than action_blue, which sets it apart from the
   * rest of the grid.
   */
  internal var emergencyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Emergency,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.button_red))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  internal var messageIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Message,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  internal var contentCopyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ContentCopy,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  internal var attachMoneyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.AttachMoney,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }

  /**
   * Like the others, this is an internal var, so code in this module may assign a different
   * lambda, and whoever reads the field afterwards gets the replacement.
   */
  internal var smartphoneIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Smartphone,
      contentDescription = "",
      modifier = Modifier.clip(CircleShape)
          .background(color = colorResource(R.color.action_blue))
          .padding(5.dp)
          .size(28.dp),
      tint = Color.White
    )
  }
}
