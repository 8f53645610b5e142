/*
 * Callback that, when invoked, has the HomeViewModel reset its error state.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

internal class HelpResetErrorAction(
private val viewModel: HomeViewModel,
) : Function0<Unit> {
override fun invoke() {
    viewModel.resetErrorState()
}
}
