package com.calrevo.freedomcareplus;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Test support: reads and taps the Compose screens of every open window (activities, sheets, menus) through their
 * semantics, as a screen reader does: a node is found by one of its texts or content descriptions (merged nodes
 * carry their children's). Waiting moves the clock a second at a time, so the paused frames of Home get drawn.
 */
public final class ComposeScreen {

    private ComposeScreen() {
    }

    /** The nodes now on screen that show this text or description. */
    public static List<SemanticsNode> showing(String label) {
        List<SemanticsNode> found = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (SemanticsNode node : nodes(window, new ArrayList<>())) {
                if (labels(node).contains(label)) found.add(node);
            }
        }
        return found;
    }

    /** The texts and descriptions of a node (with its merged children). */
    public static List<String> labels(SemanticsNode node) {
        List<String> labels = new ArrayList<>();
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(),
                SemanticsProperties.INSTANCE.getContentDescription());
        if (texts != null) texts.forEach(t -> labels.add(t.getText()));
        if (descriptions != null) labels.addAll(descriptions);
        return labels;
    }

    /** Waits until a node shows this text or description and returns it (the last one found: the topmost window). */
    public static SemanticsNode waitFor(String label) {
        return waitFor(label, nodes -> nodes.isEmpty() ? null : nodes.get(nodes.size() - 1));
    }

    /** Waits until the nodes showing this label give an answer. */
    public static <T> T waitFor(String label, Function<List<SemanticsNode>, T> answer) {
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = answer.apply(showing(label))) != null, () -> "not shown: " + label + " in " + everything());
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    /**
     * Waits, a frame at a time, until done is true. While a frame is due the main queue holds back all but the
     * frame's own work (answers of background tasks too), so waiting on Home needs the frames.
     */
    public static void waitUntil(BooleanSupplier done, Supplier<String> failure) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(failure.get());
            frame();
        }
    }

    /** Waits for the node and taps it (its own click action, or the nearest clickable node around it). */
    public static void tap(String label) {
        SemanticsNode node = waitFor(label);
        AccessibilityAction<?> click;
        while ((click = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick())) == null) {
            node = node.getParent();
        }
        ((kotlin.jvm.functions.Function0<?>) click.getAction()).invoke();
        frame();
    }

    /** Lets a second pass: main-thread work, background answers and a frame. */
    public static void frame() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static List<List<String>> everything() {
        List<List<String>> all = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (SemanticsNode node : nodes(window, new ArrayList<>())) all.add(labels(node));
        }
        return all;
    }

    private static List<SemanticsNode> nodes(View view, List<SemanticsNode> out) {
        if (view instanceof ViewRootForTest root && view.isAttachedToWindow()) {
            root.measureAndLayoutForTest();
            out.addAll(SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true));
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) nodes(group.getChildAt(i), out);
        }
        return out;
    }
}
