/*
 * Keeps a list of weak view wrappers in step with the finder's current root views and notifies
 * registered listeners when that list changes. Each getViews call refreshes the list first: it
 * adds wrappers for new root views, then drops wrappers whose view was collected or is no longer a
 * root view. Listeners receive the same live list object that getViews returns.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import com.annimon.stream.Stream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewManager {
    private final RootViewFinder rootViewFinder;

    private List<Observable> observables = new ArrayList<>();
    private List<ViewListChangeListener> listeners = new ArrayList<>();

    public ViewManager(RootViewFinderFactory rootViewFinderFactory) {
        this.rootViewFinder = rootViewFinderFactory.create();
    }

    public void addListener(ViewListChangeListener viewListChangeListener) {
        listeners.add(viewListChangeListener);
        // A new listener is told about the current list right away, without a refresh.
        viewListChangeListener.onDatasetChanged(observables);
    }

    public List<Observable> getViews() {
        updateViews();

        return observables;
    }

    private void updateViews() {
        // AtomicBoolean acts as a mutable flag that the lambdas can set, so one notification
        // covers any number of changes.
        AtomicBoolean changed = new AtomicBoolean();

        List<View> rootViews = rootViewFinder.getRootViews();

        // Adding runs before removal, and each newly added wrapper survives the removal pass
        // because its view is in rootViews.
        addNewObservables(changed, rootViews);

        removeObsoleteObservables(changed, rootViews);

        if (changed.get()) {
            dispatchDatasetChanged();
        }
    }

    private void removeObsoleteObservables(AtomicBoolean changed, List<View> rootViews) {
        Iterator<Observable> iterator = observables.iterator();
        while (iterator.hasNext()) {
            AtomicBoolean referenceExists = new AtomicBoolean();
            // The callback runs only for a live view and runs synchronously, so removing through
            // the iterator inside it is valid.
            iterator.next().performOnViewIfReferenceExists(view -> {
                referenceExists.set(true);
                if (!rootViews.contains(view)) {
                    iterator.remove();
                    changed.set(true);
                }
            });
            // A collected view never runs the callback, so its wrapper is removed here instead.
            if (!referenceExists.get()) {
                iterator.remove();
                changed.set(true);
            }
        }
    }

    private void addNewObservables(AtomicBoolean changed, List<View> rootViews) {
        Stream.of(rootViews)
                .map(WeakReference::new)
                .map(ObservableView::new)
                .filterNot(observables::contains)
                .forEach(observable -> {
                    observables.add(observable);
                    changed.set(true);
                });
    }

    private void dispatchDatasetChanged() {
        for (ViewListChangeListener listeners : listeners) {
            listeners.onDatasetChanged(observables);
        }
    }

    public interface ViewListChangeListener {
        void onDatasetChanged(List<Observable> observables);
    }
}
