/*
 * Draws the contents of a signature button row from a shared bitmap state. With a bitmap present,
 * a rounded thumbnail takes the leading 28% of the row width and the label offers to edit; with
 * none, only a centred label offering to add a signature is drawn. Content reads the state's
 * value, so Compose redraws it whenever that value changes.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calrevo.freedomcareplus.R

internal class SignatureButtonContent(
    private val signatureImage: MutableState<Bitmap?>,
    private val modifier: Modifier,
) {
    @Composable
    fun RowScope.Content() {

            // let runs only for a non-null bitmap, so no thumbnail box exists until a signature
            // has been set.
            signatureImage.value?.let { bmp ->
                Box(
                    modifier = modifier
                        .fillMaxWidth(0.28f)
                        .padding(start = 4.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Transparent),
                    contentAlignment = Alignment.TopStart
                ) {
                    // FillWidth scales the bitmap to the box width while keeping its aspect ratio.
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = "Signature Thumbnail",
                        modifier = modifier.fillMaxSize(),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
            // The label fills the width left after the thumbnail; with a thumbnail it gets a
            // smaller start padding and default alignment, and without one it is centred with even
            // padding.
            androidx.compose.material3.Text(
                text = if (signatureImage.value == null) "Add Caregiver Signature" else "Edit Caregiver Signature",
                modifier = modifier
                    .padding(
                        start = if (signatureImage.value == null) 15.dp else 8.dp,
                        top = 15.dp, end = 15.dp, bottom = 15.dp
                    )
                    .fillMaxWidth(),
                color = colorResource(id = R.color.text_blue),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = if (signatureImage.value == null) TextAlign.Center else null,
            )


    }
}
