/*
 * Mutable progress values for one patient; the defaults allow construction with no arguments.
 */
package com.calrevo.freedomcareplus.uiCompose.data

data class ScheduleProgressData(
    var totalTime: String = "",
    var usedTime: String = "",
    var patientId: Int = 0,
    var progress: Double = 0.0
)
