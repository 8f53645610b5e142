package com.calrevo.freedomcareplus.uiCompose.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Draws at most maxLength characters of a field followed by "…" when the text is longer. The
 * field itself keeps the whole text.
 */
class EllipsisVisualTransformation(private val maxLength: Int) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        if (raw.length <= maxLength) {
            return TransformedText(text, OffsetMapping.Identity)
        }
        val drawn = raw.take(maxLength) + "…"
        val mapping = object : OffsetMapping {
            // A cursor past the cut sits after the ellipsis.
            override fun originalToTransformed(offset: Int): Int =
                if (offset <= maxLength) offset else drawn.length

            // A position on or after the ellipsis stands for the end of the text.
            override fun transformedToOriginal(offset: Int): Int =
                if (offset <= maxLength) offset else raw.length
        }
        return TransformedText(AnnotatedString(drawn), mapping)
    }

    override fun equals(other: Any?): Boolean =
        other is EllipsisVisualTransformation && other.maxLength == maxLength

    override fun hashCode(): Int = maxLength
}
