/*
 * Builds the root screen: a full-size column with a top bar above a side drawer, both driven by
 * one remembered drawer state. The top bar's callback launches a coroutine that toggles that
 * state, and the column background follows it.
 */
package com.calrevo.freedomcareplus.uiCompose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.components.AppScreenTopBar
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.sideDrawer.DrawerView
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalreVoApp(
    model: HomeViewModel = viewModel()
) {
    // open() and close() are suspend functions, so the toggle runs in this scope, which is
    // cancelled when CalreVoApp leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Side Drawer
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // The background is white only while the drawer reports closed, and the dark card color
    // otherwise.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(if (drawerState.isClosed) Color.White else colorResource(id = R.color.cardview_dark_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppScreenTopBar(openDrawer = {
            coroutineScope.launch {
                // Each tap flips the drawer: closed opens, and any other state closes.
                if (drawerState.isClosed) {
                    drawerState.open()
                }
                else {
                    drawerState.close()
                }
            }
        })

        // DrawerView gets the same state object, so the top bar's toggle opens and closes it.
        DrawerView(state = drawerState)
    }
}

@Preview(showBackground = true)
@Composable
fun CalreVoAppPreview() {
    // The preview relies on the default viewModel() for the home model.
    CalreVoApp()
}
