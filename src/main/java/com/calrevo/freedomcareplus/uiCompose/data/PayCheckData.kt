/*
 * Holds one paycheck's dates, gross and net totals, and its itemized earnings, deductions and
 * direct deposits, serializable through kotlinx.serialization.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Serializable

/**
 * Only deductions is nullable; earnings and directDeposits must always be lists.
 */
@Serializable
data class PayCheckData(
    val checkId: String,
    val processedDate: String,
    val checkDate: String,
    val periodStart: String,
    val periodEnd: String,
    val grossAmount: Double,
    val netAmount: Double,
    val netCheck: Double,
    val netDirectDeposit: Double,
    val earnings: List<Earnings>,
    val deductions: List<Deductions>?,
    val directDeposits: List<DirectDeposit>
)
