/*
 * Turns document PDF names into id, name, type and date fields, logging under the DOC DATA tag and
 * returning null when a name does not fit. Both parsers drop any folder path and the .pdf suffix,
 * split on '|', trim each part, and read the first part as an id token followed by a
 * space-separated name. Timesheet names must carry a start and an end date, while daily notes
 * carry one date that fills both fields.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import android.util.Log

data class TimesheetFileInfo(
    val id: String,
    val name: String,
    val type: String,
    val startDate: String,
    val endDate: String
) {
    companion object {
        fun parseTimesheetFilename(filename: String): TimesheetFileInfo? {
            // Extract just the filename part, excluding the folder path
            val cleanFilename = filename.substringAfterLast("/").removeSuffix(".pdf")
            
            // For "7 First Last | Weekly | X - Y" this yields id 7, name "First Last", type Weekly
            // and dates X and Y.
            val parts = cleanFilename.split("|").map { it.trim() }
            if (parts.size != 3) {
                Log.e("DOC DATA", "Skipping filename: incorrect # of parts")
                return null
            }
            // Splits on single spaces, so doubled spaces leave empty tokens inside the name.
            val idNameType = parts[0].split(" ")
            if (idNameType.size < 2) {
                Log.e("DOC DATA", "Skipping filename: invalid idNameType format")
                return null
            }
            val id = idNameType[0]
            val name = idNameType.drop(1).joinToString(" ")
            val type = parts[1]
            // Needs exactly one " - " with spaces around it; the dates stay unchecked strings.
            val startEnd = parts[2].split(" - ")
            if (startEnd.size != 2) {
                Log.e("DOC DATA", "Skipping filename: invalid date format")
                return null
            }
            return TimesheetFileInfo(
                id,
                name,
                type,
                startEnd[0],
                startEnd[1]
            )
        }

        fun parseDailyNoteFilename(filename: String): TimesheetFileInfo? {
            // Extract just the filename part, excluding the folder path
            val cleanFilename = filename.substringAfterLast("/").removeSuffix(".pdf")

            val parts = cleanFilename.split("|")
                .map { it.trim() }
                .toMutableList()

            // Patch in missing "REPORT" safely (either index 1, or replace index 1 if something else is there)
            if (!parts.contains("REPORT") && parts.size < 3) {
                parts.add(1, "REPORT") // Insert REPORT as 2nd element
            } else if (parts.size == 3 && parts[1] != "REPORT") {
                parts[1] = "REPORT" // Replace 2nd element if it's not REPORT
            }

            // Catches one-part names and short names that already hold REPORT; names with more
            // than three parts pass, ignore the extras and keep their own second part as type.
            if (parts.size < 3) {
                Log.e("DOC DATA", "Skipping filename: incorrect # of parts")
                return null
            }

            // First part: ID and name/type
            val idNameType = parts[0].split(" ")
            if (idNameType.size < 2) {
                Log.e("DOC DATA", "Skipping filename: invalid idNameType format")
                return null
            }

            val id = idNameType[0]
            val name = idNameType.drop(1).joinToString(" ")
            val type = parts[1]
            val date = parts[2]

            return TimesheetFileInfo(
                id = id,
                name = name,
                type = type,
                startDate = date,
                endDate = date
            )
        }


    }
    
    override fun toString(): String {
        return "ID: $id\nName: $name\nType: $type\nStart Date: $startDate\nEnd Date: $endDate"
    }
}
