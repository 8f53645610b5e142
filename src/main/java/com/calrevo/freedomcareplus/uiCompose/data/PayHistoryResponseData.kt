/*
 * Serializable wrapper whose payment_history property name serves as the JSON key for a list of
 * PayCheckData.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Serializable

@Serializable
data class PayHistoryResponseData(
    val payment_history: List<PayCheckData>
)
