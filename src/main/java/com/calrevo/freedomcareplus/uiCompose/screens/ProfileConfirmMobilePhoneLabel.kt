/*
 * Black confirm-mobile-phone label taken from string resources whenever it composes; @JvmField
 * turns the top-level val into a static field for Java callers.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

@JvmField
val confirmMobilePhoneLabel: @Composable () -> Unit = {
    Text(
        stringResource(R.string.demographics_confirm_mp_text_label),
        color = Color.Black
    )
}
