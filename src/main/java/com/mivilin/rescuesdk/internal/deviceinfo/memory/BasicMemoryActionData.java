/*
 * Memory block tagged "MEMP" that records the total size and used amount from a MemoryInfo.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.memory;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;

@Line("MEMP")
public class BasicMemoryActionData extends ChatActionData {

    @Line("SIZE")
    long size;

    @Line("USED")
    long used;

    public BasicMemoryActionData populate(MemoryInfo memoryInfo) {
        this.size = memoryInfo.memoryFull;
        // Used is full minus free, e.g. 4000 - 1000 = 3000. Nothing clamps it, so free above full
        // yields a negative value.
        this.used = memoryInfo.memoryFull - memoryInfo.memoryFree;
        return this;
    }

}
