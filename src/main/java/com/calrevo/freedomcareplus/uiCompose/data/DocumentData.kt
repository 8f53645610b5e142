/*
 * Serializable document record whose optional timesheet details need a contextual serializer
 * registered at runtime.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class DocumentData(
    val docId: String,
    val type: DocumentType,
    var date: String,
    @Contextual
    var timesheetData: TimesheetFileInfo? = null
)
