/*
 * Callback that starts the place search by launching the given intent through the view model's
 * launcher, which must be set first or the call throws.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Intent

import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

class OpenPlacesSearch(
    private val viewModel: HomeViewModel,
    private val placeSearchIntent: Intent
) : () -> Unit {
    override fun invoke() {
        viewModel.startPlacesIntent!!.launch(placeSearchIntent)
    }
}
