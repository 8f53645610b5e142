/*
 * Limits a feature to a set number of uses per 12-hour window, keeping the use count and the last
 * reset time in the FeatureLimitPrefs preferences. isFeatureLimitReached first resets the count
 * when 12 hours have passed since the stored reset time, then compares the count with
 * halfDayLimit. incrementFeatureCount records a use. Times are stored as minute-precision strings
 * and parsed back with the same formatter.
 */
package com.calrevo.freedomcareplus.uiCompose.managers

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class SupportSesLimitManager(private val context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("FeatureLimitPrefs", Context.MODE_PRIVATE)
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    companion object {
        private const val TAG = "SupportSesLimitManager"
        // Used when no halfDayLimit is stored, and nothing here writes that key.
        private const val DEFAULT_LIMIT = 5
    }

    fun getCurrentUseCount(): Int {
        return sharedPreferences.getInt("useCount", 0)
    }

    fun oneRequestRemains(): Boolean {
        // Compares against a fixed 4, which is one use left under the default limit of 5.
        return getCurrentUseCount() == 4
    }

    fun resetFeatureLimit() {
        sharedPreferences.edit()
            .putInt("useCount", 0)
            .putString("lastResetTime", getCurrentTimeInEST())
            .apply()
        Log.d(TAG, "Feature limit reset at ${getCurrentTimeInEST()}")
    }

    fun isFeatureLimitReached(): Boolean {
        val currentTime = getCurrentTimeInEST()
        val lastResetTime = sharedPreferences.getString("lastResetTime", "") ?: ""
        Log.d(TAG, "Current Time: $currentTime, Last Reset Time: $lastResetTime")

        // An empty stored time means no reset has happened yet, so the first check starts a fresh
        // window.
        if (lastResetTime.isEmpty() || isTimeToReset(lastResetTime, currentTime)) {
            resetFeatureLimit()
            // Overwrites the reset time written by resetFeatureLimit with the time used for this
            // check.
            sharedPreferences.edit().putString("lastResetTime", currentTime).apply()
        }

        val useCount = sharedPreferences.getInt("useCount", 0)
        val halfDayLimit = sharedPreferences.getInt("halfDayLimit", DEFAULT_LIMIT)
        Log.d(TAG, "useCount = $useCount, halfDayLimit = $halfDayLimit")

        // With the default limit, counts 0 to 4 allow a use and 5 blocks it.
        return useCount >= halfDayLimit
    }

    fun incrementFeatureCount() {
        val currentCount = sharedPreferences.getInt("useCount", 0)
        sharedPreferences.edit().putInt("useCount", currentCount + 1).apply()
        Log.d(TAG, "Feature count incremented to ${currentCount + 1}")
    }

    private fun getCurrentTimeInEST(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("EST"))
        val currentTime = sdf.format(calendar.time)
        Log.d(TAG, "Current time in EST: $currentTime")
        return currentTime
    }

    private fun isTimeToReset(lastResetTime: String, currentTime: String): Boolean {
        return try {
            val lastDate = sdf.parse(lastResetTime)
            val currentDate = sdf.parse(currentTime)
            if (lastDate != null && currentDate != null) {
                // Integer division floors to whole hours: resets at 08:00 and 19:59 on the same
                // day give 11 and no reset, while 20:00 gives 12 and resets.
                val timeDifferenceHours = (currentDate.time - lastDate.time) / 3600000 // Time difference in hours
                Log.d(TAG, "Time difference in hours: $timeDifferenceHours")
                timeDifferenceHours >= 12
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing dates: ${e.message}")
            // A parse failure keeps the current window instead of resetting it.
            false
        }
    }
}
