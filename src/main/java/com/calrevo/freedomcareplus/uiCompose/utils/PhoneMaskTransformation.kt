package com.calrevo.freedomcareplus.uiCompose.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Draws the digits of a phone field as (XXX) XXX-XXXX while the field keeps only the digits.
 * A partial number is drawn as far as it goes, e.g. "55512" as "(555) 12". Characters past the
 * tenth are drawn as they are.
 */
class PhoneMaskTransformation : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val out = StringBuilder()
        // positions[i] is where the i-th character of the field lands in the drawn text.
        val positions = IntArray(raw.length)
        raw.forEachIndexed { i, c ->
            if (i == 0) out.append('(')
            positions[i] = out.length
            out.append(c)
            if (i == 2) out.append(") ")
            if (i == 5) out.append('-')
        }
        val drawn = out.toString()

        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                if (offset < raw.length) positions[offset] else drawn.length

            override fun transformedToOriginal(offset: Int): Int =
                positions.count { it < offset }.coerceAtMost(raw.length)
        }
        return TransformedText(AnnotatedString(drawn), mapping)
    }

    override fun equals(other: Any?): Boolean = other is PhoneMaskTransformation

    override fun hashCode(): Int = PhoneMaskTransformation::class.hashCode()
}
