/*
 * Holds one paystub as an immutable record: caregiver details, check and pay-period dates as
 * strings, amounts as doubles, and itemized lists.
 */
package com.calrevo.freedomcareplus.uiCompose.data

/**
 * Only deductions is nullable, so readers must handle a missing list apart from an empty one.
 */
data class GeneratePaystubData(
    val caregiverName: String,
    val caregiverID: String,
    val caregiverPhone: String,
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
