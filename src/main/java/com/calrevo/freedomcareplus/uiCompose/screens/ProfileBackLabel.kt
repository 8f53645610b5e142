/*
 * Back text from string resources; its RowScope receiver fits row-scoped slots such as Button
 * content, and @JvmField makes it a static field.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrevo.freedomcareplus.R

@JvmField
val backLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.demographics_back_label))
}
