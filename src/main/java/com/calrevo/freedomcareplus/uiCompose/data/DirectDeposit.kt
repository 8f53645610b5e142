/*
 * Serializable record of a deposit amount and the account's last four characters.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Serializable

@Serializable
data class DirectDeposit(
    val amount: Double,

    val accountNumberLast4: String
)
