/*
 * Describes an event-injection target that holds its view weakly and can run code on that view
 * only while the view still exists.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import com.mivilin.rescuesdk.internal.streaming.EventInjector;

import java.lang.ref.WeakReference;

public interface Observable extends EventInjector {
    WeakReference<View> getView();

    void performOnViewIfReferenceExists(RunnableOnView runnable);

    interface RunnableOnView{
        void run(View view);
    }
}
