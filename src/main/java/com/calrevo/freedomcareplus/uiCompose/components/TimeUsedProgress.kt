/*
 * Draws a horizontal percentage bar for time used. TimeUsedProgressView lays out a padded,
 * full-width Box and Column and passes only the progress value on to CustomProgressBar.
 * CustomProgressBar derives a width in dp from the screen configuration. It then draws a gray
 * track, overlays a gradient fill sized to the progress percentage, and centers a two-decimal
 * label over both.
 */
package com.calrevo.freedomcareplus.uiCompose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calrevo.freedomcareplus.R

/**
 * The progress value is a percentage on a 0 to 100 scale, since the bar divides it by 100 and
 * treats 100.0 as full.
 */
@Composable
fun TimeUsedProgressView(
    modifier: Modifier = Modifier,
    progress: Double = 0.0, totalTime: String, usedTime: String
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            CustomProgressBar(progress = progress)

        }

    }

}

@Composable
fun CustomProgressBar(
    progress: Double = 0.0
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val displayMetrics = context.resources.displayMetrics
    val density = LocalDensity.current
    // Screen width derived from the display metrics, expressed in dp
    val screenWidthInPixels = configuration.screenWidthDp * displayMetrics.density
    // Because density equals densityDpi / 160, this turns the pixel width back into screenWidthDp.
    // For example, 400 dp at densityDpi 420 (density 2.625) gives 1050 px, and 1050 / 420 * 160 =
    // 400 dp.
    val screenWidth = (screenWidthInPixels / displayMetrics.densityDpi * 160).dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {

        // This full-width gray track is the background, and TopStart alignment makes the inner
        // fill grow from the left edge.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(0))
                .height(24.dp)
                .background(Color.Gray)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {

            Box(

                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = 0.dp,
                            bottomStart = 0.dp,
                            topEnd = if (progress == 100.0) 0.dp else 10.dp,
                            bottomEnd = if (progress == 100.0) 0.dp else 10.dp
                        )
                    )

                    .height(24.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                colorResource(id = R.color.blue),
                                colorResource(id = R.color.navy)
                            )
                        )
                    )
                    // Filled part takes the given percentage of the padded width
                    .width(((screenWidth - 8.dp) * progress.toFloat()) / 100)
            )
            // The text is declared after the fill, so it draws on top of it. String.format uses
            // the default locale, so 37.5 shows as "37.50 %" or with a comma separator.
            Text(
                text = "${String.format("%.2f", progress)} %",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TimeProgressViewPreview() {
    // The preview leaves progress unset, so it shows an empty fill labelled 0.00 %.
    TimeUsedProgressView(
        totalTime = "40hrs",
        usedTime = "15hrs 30min"
    )
}
