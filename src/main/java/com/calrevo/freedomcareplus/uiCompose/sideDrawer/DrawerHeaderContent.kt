/*
 * Renders the side-drawer header: a circular, cropped avatar image, a bold "Hello, " greeting and
 * the caregiver's first name taken from HomeViewModel.cg, then a gray divider. When no view model
 * is passed, viewModel() supplies the one held by the nearest ViewModelStoreOwner, so the header
 * reads the same instance as other composables under that owner.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

@Composable
fun DrawerHeaderContent(
    viewModel: HomeViewModel = viewModel()
){

    // Read at composition time; the shown name follows changes to cg only when this composable is
    // recomposed.
    val caregiever = viewModel.cg

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .width(100.dp)
            .padding(horizontal = 16.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // CircleShape clips the card's content, so the square 60dp image shows as a circle.
        Card(
            modifier = Modifier.size(60.dp),
            shape = CircleShape
        ){
            Image(
                painter = painterResource(id = R.drawable.dashboard),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The greeting and the name are separate Text nodes laid side by side; the 15dp top and
        // bottom padding sets their vertical offset within the 60dp-tall row.
        Text(
            text = "Hello, ",
            modifier = Modifier.padding(start = 12.dp, top = 15.dp, bottom = 15.dp),
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = if (caregiever != null) caregiever.firstName else "CG Name",
            modifier = Modifier.padding(vertical = 15.dp),
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

    }
    // Emitted after the Row rather than inside it, so the caller's container decides where the
    // divider is placed relative to the header row.
    Divider(
        modifier = Modifier.padding(horizontal = 15.dp, vertical = 5.dp),
        color = Color.Gray
    )
}
