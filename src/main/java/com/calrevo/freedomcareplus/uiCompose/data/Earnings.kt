/*
 * Serializable earning line: an amount with its earn code and an optional earn type.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Serializable

@Serializable
data class Earnings(
    val amount: Double,
    val earnCode: String,
    val earnType: String?
)
