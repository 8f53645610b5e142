package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState

/**
 * [kotlin.jvm.functions.Function1] that handles text input changes in the comment field inside
 * [HelpScreen].
 *
 * Only propagates the new value when its length is within [characterLimit]; silently discards
 * keystrokes that would exceed the limit. Writes the accepted text to [commentText] and
 * recalculates [remainingCharacters] as `characterLimit - it.length`.
 *
 * @param characterLimit   Maximum number of characters allowed in the comment field.
 * @param commentText      MutableState<String> — backing state for the comment field.
 * @param remainingCharacters MutableState<Int> — live countdown of characters remaining.
 */
internal class HelpCommentTextChange(
private val characterLimit: Int,
private val commentText: MutableState<String>,
private val remainingCharacters: MutableState<Int>,
) : Function1<String, Unit> {

/**
 * Input longer than the limit is dropped and both states keep their values. With a limit of 10,
 * "hello" is stored and 5 remains.
 */
override fun invoke(it: String) {
// Text exactly at the limit is accepted and leaves 0 remaining.
if (it.length <= characterLimit) {
commentText.value = it
remainingCharacters.value = characterLimit - it.length
}
}
}
