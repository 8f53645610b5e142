package com.calrevo.freedomcareplus.Activities

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.uiCompose.CalreVoApp
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * Root of HomeActivity's Compose screen. The view model comes from the activity's store, so it is
 * the same instance the activity fills in onCreate, and every viewModel() call below shares it.
 */
@Composable
fun HomeActivityContent(activity: HomeActivity) {
    CalreVoApp(model = viewModel<HomeViewModel>(viewModelStoreOwner = activity))
}
