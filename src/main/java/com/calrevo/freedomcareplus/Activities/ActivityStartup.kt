package com.calrevo.freedomcareplus.Activities

import androidx.activity.ComponentActivity

/**
 * Step HomeActivity runs once the ID badge has been downloaded. The tree names no screen or
 * address for this step, so it opens nothing and leaves the activity where it is.
 */
object ActivityStartup {
    @JvmStatic
    fun goToConnectTrain(activity: ComponentActivity) {
        // Nothing to open; see the class comment.
    }
}
