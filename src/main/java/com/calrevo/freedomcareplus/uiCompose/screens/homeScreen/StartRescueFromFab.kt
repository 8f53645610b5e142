/*
 * Same launch as StartRescueActivity, used as the floating button's click handler: it starts
 * RescueActivity for a result under request code 132.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Intent

import androidx.activity.ComponentActivity

import com.calrevo.freedomcareplus.Activities.RescueActivity

internal class StartRescueFromFab(val activity : ComponentActivity) : () -> Unit {

    override fun invoke() {
        val intent = Intent(activity, RescueActivity::class.java)
        activity.startActivityForResult(intent, 132)
    }
}
