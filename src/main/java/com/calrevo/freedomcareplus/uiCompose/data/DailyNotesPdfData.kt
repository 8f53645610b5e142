/*
 * Carries the patient, caregiver and visit details, plus the answered questions, that make up one
 * daily notes PDF.
 */
package com.calrevo.freedomcareplus.uiCompose.data

data class DailyNotesPdfData(
    val patientName: String,
    val patientID: String,
    val patientPhone: String,
    val caregiverName: String,
    val caregiverID: String,
    val caregiverPhone: String,
    val visitDate: String,
    val visitFilledRemotely: Boolean, // true -> is filled remotely, false -> is not filled remotely
    val visitId: Int,
    val questions: List<Question>,
    val patientImage: String
) {
    /**
     * Each question pairs its integer Answer and free-text Comment with the question text and its
     * id.
     */
    data class Question(
        val QuestionId: Int,
        val Answer: Int,
        val Question: String,
        val Comment: String
    )
}
