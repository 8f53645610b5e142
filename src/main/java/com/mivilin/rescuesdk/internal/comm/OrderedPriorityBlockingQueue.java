package com.mivilin.rescuesdk.internal.comm;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Equal-priority elements leave in arrival order. Example: A and B compare equal and A is offered
 * first, so A is taken first.
 */
public class OrderedPriorityBlockingQueue<E extends Comparable<E>> extends AbstractQueue<E> {
    /**
     *
     * Priority blocking queue sorts the incoming element requests
     * in case they share the same priority. In which case it comes
     * down as to whichever thread can store the element requests
     * first - which is circumstantial and undesirable. This is the
     * quintessential problem of unordered access to shared data and
     * this class remedies the situation by stamping the incoming
     * entries in order of arrival.
     */

    private PriorityBlockingQueue<FIFOEntry<E>> priorityBlockingQueue = new PriorityBlockingQueue<>();

    @Override
    public Iterator<E> iterator() {
        // Iteration follows the underlying queue and is not in priority order. remove acts on the
        // underlying queue.
        final Iterator<FIFOEntry<E>> fifoQueueIter = priorityBlockingQueue.iterator();

        return new Iterator<E>() {
            public boolean hasNext() { return fifoQueueIter.hasNext(); }

            public E next() { return fifoQueueIter.next().getEntry(); }

            public void remove() { fifoQueueIter.remove(); }
        };
    }

    @Override
    public int size() {
        return priorityBlockingQueue.size();
    }

    @Override
    public boolean offer(E entry) {
        // The arrival stamp is taken here, so order among equals is fixed when offer is called.
        return priorityBlockingQueue.offer(new FIFOEntry<>(entry));
    }

    @Override
    public E poll() {
        FIFOEntry<E> e = priorityBlockingQueue.poll();
        return e == null ? null : e.getEntry();
    }

    @Override
    public E peek() {
        FIFOEntry<E> e = priorityBlockingQueue.peek();
        return e == null ? null : e.getEntry();
    }

    /**
     * Blocks until an element is available.
     */
    public E take() throws InterruptedException {
        FIFOEntry<E> fifoEntry = priorityBlockingQueue.take();
        return unboxFifoEntry(fifoEntry);
    }

    /**
     * Returns null if nothing arrives within the timeout.
     */
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        FIFOEntry<E> fifoEntry = priorityBlockingQueue.poll(timeout, unit);
        return unboxFifoEntry(fifoEntry);
    }

    private E unboxFifoEntry(FIFOEntry<E> fifoEntry) {
        return fifoEntry != null ? fifoEntry.getEntry() : null;
    }

    private static class FIFOEntry<E extends Comparable<? super E>>
            implements Comparable<FIFOEntry<E>> {

        /**
         * Static, so the sequence is shared by all queues; stamps only ever increase.
         */
        final static AtomicLong seq = new AtomicLong(0);
        final long seqNum;
        final E entry;
        public FIFOEntry(E entry) {
            seqNum = seq.getAndIncrement();
            this.entry = entry;
        }
        public E getEntry() { return entry; }
        public int compareTo(FIFOEntry<E> other) {
            int res = entry.compareTo(other.entry);
            // An entry compares equal only to itself. Distinct equal-priority entries are ordered
            // by stamp, earlier first.
            if (res == 0 && other.entry != entry) {
                res = (seqNum < other.seqNum ? -1 : 1);
            }
            return res;
        }
    }
}
