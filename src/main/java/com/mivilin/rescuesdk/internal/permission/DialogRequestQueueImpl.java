package com.mivilin.rescuesdk.internal.permission;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

class DialogRequestQueueImpl implements DialogRequestQueue {

    /**
     * The head group is the one in progress. Groups are never empty, and any member stands for the
     * group when matching.
     */
    final Queue<Set<DialogRequest>> requestQueue = new LinkedList<>();

    @Override
    public void handleNowOrAddToQueue(final DialogRequest dialogRequest) {
        if (dialogRequest.handleIfNoUiNeeded()) {
            return;
        }

        for (final Set<DialogRequest> requestSubQueue : requestQueue) {
            // HashSet order is arbitrary, but every member matches the others, so the first one
            // works.
            if (requestSubQueue.iterator().next().isMatching(dialogRequest)) {
                requestSubQueue.add(dialogRequest);
                return;
            }
        }
        final Set<DialogRequest> requestSubQueue = new HashSet<>();
        requestSubQueue.add(dialogRequest);

        // Start only when nothing is active. Otherwise the head's finish starts the next group.
        final boolean subQueueIsFirst = requestQueue.isEmpty();
        requestQueue.add(requestSubQueue);

        if (subQueueIsFirst) {
            processNextRequest();
        }
    }

    private void processNextRequest() {
        if (!requestQueue.isEmpty()) {
            final DialogRequest dialogRequest = requestQueue.peek().iterator().next();
            dialogRequest.start();
        }
    }

    @Override
    public void onRequestFinished(final DialogRequest finishedRequest) {
        // remove() throws NoSuchElementException if the queue is empty. The other members of the
        // group get handleIfNoUiNeeded, and those that still need UI are queued again as a group.
        final Set<DialogRequest> unhandled = new HashSet<>();
        Stream.of(requestQueue.remove())
                .filter(dr -> finishedRequest != dr)
                .filter(dr -> !dr.handleIfNoUiNeeded())
                .forEach(unhandled::add);
        if (!unhandled.isEmpty()) {
            requestQueue.add(unhandled);
        }
        processNextRequest();
    }

}
