/*
 * Serializable record pairing a deduction amount with its id and code.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Serializable

@Serializable
data class Deductions(
    val amount: Double,
    val deductionId: String,
    val deductionCode: String
)
