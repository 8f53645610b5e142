/*
 * Callable that launches RescueActivity from the given activity; the result returns to that
 * activity's onActivityResult tagged with request code 132.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent

import androidx.activity.ComponentActivity

import com.calrevo.freedomcareplus.Activities.RescueActivity

internal class StartRescueActivity(val activity: ComponentActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, RescueActivity::class.java)
        activity.startActivityForResult(intent, 132)

    }
}
