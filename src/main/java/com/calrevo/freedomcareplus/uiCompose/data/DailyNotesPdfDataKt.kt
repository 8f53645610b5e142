/*
 * Provides a fixed sample daily notes record with placeholder people, one visit and two answered
 * questions. The JvmName annotation sets the name of the Java class that holds this top-level
 * value.
 */
@file:JvmName("DailyNotesPdfDataKt")

package com.calrevo.freedomcareplus.uiCompose.data

/**
 * As a top-level val this is created once, and every reader gets the same instance.
 */
val sampleDailyNotesPdfData = DailyNotesPdfData(
    patientName = "John Doe",
    patientID = "12345",
    patientPhone = "555-555-5555",
    caregiverName = "Jane Smith",
    caregiverID = "67890",
    caregiverPhone = "777-777-7777",
    visitDate = "2023-09-12",
    visitFilledRemotely = true,
    visitId = 123,
    questions = listOf(
        DailyNotesPdfData.Question(
            QuestionId = 1,
            Answer = 5,
            Question = "Question 1",
            Comment = "Comment 1"
        ),
        DailyNotesPdfData.Question(
            QuestionId = 2,
            Answer = 4,
            Question = "Question 2",
            Comment = "Comment 2"
        ),
    ),
    patientImage = "image_url_here"
)
