/*
 * Base for mount filters: filter walks the list in place and removes each entry whose select
 * returns false, keeping the survivors in their original order.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage.filter;

import com.mivilin.rescuesdk.internal.deviceinfo.storage.MountInfo;

import java.util.Iterator;
import java.util.List;

public abstract class MountInfoFilter {
    public void filter(List<MountInfo> mountInfoList) {
        // Removing through the iterator avoids a ConcurrentModificationException; the list passed
        // in must support remove, or the first rejected entry throws
        // UnsupportedOperationException.
        Iterator<MountInfo> iterator = mountInfoList.iterator();
        while (iterator.hasNext()) {
            if (!select(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public abstract boolean select(MountInfo mountInfo);
}
