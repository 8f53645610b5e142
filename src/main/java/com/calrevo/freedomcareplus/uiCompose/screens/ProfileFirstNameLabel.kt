/*
 * First-name label in black, resolved from string resources at composition so translations apply;
 * @JvmField makes it a plain static field.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

@JvmField
val firstNameLabel: @Composable () -> Unit = {
    Text(
        stringResource(R.string.demographics_fn_text_label),
        color = Color.Black
    )
}
