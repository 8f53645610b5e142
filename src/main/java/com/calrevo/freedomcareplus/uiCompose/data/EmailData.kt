/*
 * Email content for a list of recipient addresses, where sender and cc may be omitted.
 */
package com.calrevo.freedomcareplus.uiCompose.data

data class EmailData(
    val from: String = "",
    val cc: String = "",
    val subject: String,
    val message: String,
    val address: List<String>
)
