/*
 * Keeps a set of items through weak references, so membership never stops an item from being
 * garbage-collected. Items are compared by identity, not equals, and entries whose referent was
 * collected are pruned lazily whenever add, remove, isEmpty or iteration walks past them.
 */
package com.mivilin.rescuesdk.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WeakSet<T> implements Iterable<T>
{
    ArrayList<WeakReference<T>> mItems = new ArrayList<WeakReference<T>>();

    public boolean add(T item)
    {
        Iterator<WeakReference<T>> iterator = mItems.iterator();

        while (iterator.hasNext())
        {
            T i = iterator.next().get();

            // Identity check: two equal but distinct objects can both be stored.
            if (i == item)
            {
                return false;
            }
            else if (i == null)
            {
                iterator.remove();
            }
        }

        mItems.add(new WeakReference<T>(item));
        return true;
    }

    public boolean remove(T item)
    {
        Iterator<WeakReference<T>> iterator = mItems.iterator();

        while (iterator.hasNext())
        {
            T i = iterator.next().get();

            if (i == item)
            {
                iterator.remove();
                return true;
            }
            else if (i == null)
            {
                iterator.remove();
            }
        }

        return false;
    }

    public void clear()
    {
        mItems.clear();
    }

    public boolean isEmpty()
    {
        // Stops at the first live item, pruning only the cleared entries before it.
        Iterator<WeakReference<T>> iterator = mItems.iterator();

        while (iterator.hasNext())
        {
            T i = iterator.next().get();

            if (i == null)
            {
                iterator.remove();
                continue;
            }

            return false;
        }

        return true;
    }

    @Override
    public Iterator<T> iterator()
    {
        return new WeakSetIterator();
    }

    private class WeakSetIterator implements Iterator<T>
    {
        /**
         * index advances only past live entries; removing a cleared entry shifts the next one into
         * the same index.
         */
        private int index;
        private T next;

        @Override
        public boolean hasNext()
        {
            // look forward for another candidate item
            while (next == null && index < mItems.size())
            {
                // Holding the strong reference in next keeps the item alive between hasNext and
                // next.
                next = mItems.get(index).get();

                if (next == null)
                {
                    mItems.remove(index);
                }
                else
                {
                    index++;
                }
            }

            return next != null;
        }

        @Override
        public T next()
        {
            // Returns the item prefetched by hasNext, so each call must follow a hasNext that
            // returned true; otherwise it yields null.
            T value = next;
            next = null;

            return value;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
