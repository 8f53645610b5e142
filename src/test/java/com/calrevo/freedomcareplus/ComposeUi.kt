package com.calrevo.freedomcareplus

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.function.BooleanSupplier

/**
 * Test support: reads and drives the Compose screens of the app (the activity's ComposeView and the windows of its
 * dialogs and bottom sheets) through their semantics, as accessibility services do: nodes are found by their text.
 */
object ComposeUi {
    private val roots = mutableListOf<ViewRootForTest>()

    /** Starts collecting the Compose roots created from now on; call before the screen opens. */
    @JvmStatic
    fun track() {
        roots.clear()
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
    }

    /** Ends the compositions of this activity (its content leaves the window), so they draw no more frames. */
    @JvmStatic
    fun release(activity: Activity?) {
        activity?.findViewById<ViewGroup>(android.R.id.content)?.removeAllViews()
        frames()
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        roots.filter { it.view.isAttachedToWindow }.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text shown now, in tree order. */
    @JvmStatic
    fun shown(): List<String> = nodes().flatMap { texts(it) }

    @JvmStatic
    fun isShown(text: String): Boolean = nodes().any { text in texts(it) }

    /** The texts of each node that shows this text (a row shows those of what it holds), in tree order. */
    @JvmStatic
    fun showing(text: String): List<List<String>> = nodes().map { texts(it) }.filter { text in it }

    private fun find(text: String): SemanticsNode =
        nodes().lastOrNull { text in texts(it) && it.config.contains(SemanticsActions.OnClick) }
            ?: throw AssertionError("no node '$text' among ${shown()}")

    @JvmStatic
    fun isEnabled(text: String): Boolean = !find(text).config.contains(SemanticsProperties.Disabled)

    /** Waits for the node showing this text and clicks it (refused when it is disabled), then lets the screens redraw. */
    @JvmStatic
    fun click(text: String) {
        waitFor { isShown(text) }
        val node = find(text)
        if (node.config.contains(SemanticsProperties.Disabled)) throw AssertionError("'$text' is disabled")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    private fun field(label: String): SemanticsNode =
        nodes().lastOrNull { n -> n.config.contains(SemanticsActions.SetText) &&
            (n.config.getOrNull(SemanticsProperties.Text) ?: emptyList()).any { it.text.startsWith(label) } }
            ?: throw AssertionError("no field '$label' among ${shown()}")

    /** Types into the text field whose label starts so (its whole text is replaced). */
    @JvmStatic
    fun type(label: String, value: String) {
        field(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        frames()
    }

    /** Clicks the first button inside or after the text field whose label starts so (e.g. its search icon or overlay). */
    @JvmStatic
    fun clickIconOf(label: String) {
        val all = nodes()
        val id = field(label).id
        val at = all.indexOfFirst { it.id == id }
        all.drop(at + 1).first { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /** Runs the main looper until done is true (background work posts its results there). */
    @JvmStatic
    fun waitFor(done: BooleanSupplier) {
        val end = System.currentTimeMillis() + 15000
        while (!done.asBoolean) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the app")
            step(200)
            Thread.sleep(20)
        }
    }

    /** Runs the main looper over a few frames (the frame clock is paused at one frame a second). */
    @JvmStatic
    fun frames() {
        repeat(3) { step(1000) }
    }

    /** Nothing draws here, and Compose measures and places what it recomposed when it draws: do that step for it. */
    private fun step(ms: Long) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
    }
}
