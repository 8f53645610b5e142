/*
 * Wraps a weakly held view and forwards injected key and touch events to it, and does nothing once
 * the view has been collected. Equality and hash code follow the referenced view, so two wrappers
 * around separate weak references to the same view are equal.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ObservableView implements Observable {
    private final WeakReference<View> weakView;

    public ObservableView(WeakReference<View> view) {
        this.weakView = view;
    }

    @Override
    public void injectKeyEvent(int action, int keyCode) {
        View view = weakView.get();
        if(view != null) {
            view.dispatchKeyEvent(new KeyEvent(action, keyCode));
        }
    }

    @Override
    public void injectKeyEvent(KeyEvent event) {
        View view = weakView.get();
        if(view != null) {
            view.dispatchKeyEvent(event);
        }
    }

    @Override
    public void injectMotionEvent(long downTime, long eventTime, int action, int x, int y) {
        View view = weakView.get();
        if(view != null) {
            // The final argument is the meta state, so the touch event has no modifier keys set.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
        }
    }


    @Override
    public WeakReference<View> getView() {
        return weakView;
    }

    @Override
    public void performOnViewIfReferenceExists(RunnableOnView runnable) {
        View view = weakView.get();
        if(view != null) {
            runnable.run(view);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObservableView that = (ObservableView) o;

        // The same reference object, including both being null, counts as equal without reading
        // either view.
        if (weakView == that.weakView) {
            return true;
        }

        // References of different classes are never equal, even if they point to the same view.
        if (that.weakView == null || weakView == null || weakView.getClass() != that.weakView.getClass()) {
            return false;
        }


        // Two cleared references compare equal, because both views are then null.
        View thisView = weakView.get();
        View thatView = that.weakView.get();
        return (thisView != null ? thisView.equals(thatView) : thatView == null);
    }

    @Override
    public int hashCode() {
        // This matches equals: a null or cleared reference hashes to 0, the same value as every
        // other cleared wrapper.
        if (weakView != null) {
            View view = weakView.get();
            if (view != null) {
                return view.hashCode();
            }
        }
        return 0;
    }
}
