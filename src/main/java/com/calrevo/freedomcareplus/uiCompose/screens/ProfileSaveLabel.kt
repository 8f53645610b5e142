/*
 * Save text from the btn_save string; the RowScope receiver lets it be passed directly as a
 * Button's content.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

@JvmField
val saveLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.btn_save))
}
