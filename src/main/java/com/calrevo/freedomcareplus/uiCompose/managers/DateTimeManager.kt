package com.calrevo.freedomcareplus.uiCompose.managers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats the document dates for display as MM/dd/yyyy. Accepted inputs: the given pattern,
 * the dates of the report file names (yyyy-MM-dd), Date.toString() and its own output.
 */
class DateTimeManager {

    companion object {
        const val DEFAULT_INPUT_PATTERN = "yyyy-MM-dd"
        const val OUTPUT_PATTERN = "MM/dd/yyyy"
        private const val DATE_TO_STRING_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy"
        private val KNOWN_PATTERNS = listOf(OUTPUT_PATTERN, DEFAULT_INPUT_PATTERN, DATE_TO_STRING_PATTERN)
    }

    /**
     * Returns the date in OUTPUT_PATTERN, or the input unchanged when it can't be read.
     */
    fun formatDateString(date: String, inputPattern: String = DEFAULT_INPUT_PATTERN): String {
        val parsed = parse(date, inputPattern) ?: parseDate(date) ?: return date
        return SimpleDateFormat(OUTPUT_PATTERN, Locale.US).format(parsed)
    }

    /**
     * Reads a date in any of the known patterns; null when none fits.
     */
    fun parseDate(date: String): Date? {
        for (pattern in KNOWN_PATTERNS) {
            parse(date, pattern)?.let { return it }
        }
        return null
    }

    private fun parse(date: String, pattern: String): Date? {
        return try {
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(date.trim())
        } catch (e: ParseException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
