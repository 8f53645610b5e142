/*
 * Adds the free amount and the free percentage to the basic memory block.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.memory;

import com.mivilin.rescuesdk.internal.deviceinfo.Line;

public class MemInfoActionData extends BasicMemoryActionData {

    @Line("FREE")
    long free;

    @Line("FREEP")
    int freePercentage;

    @Override
    public BasicMemoryActionData populate(MemoryInfo memoryInfo) {
        super.populate(memoryInfo);
        this.free = memoryInfo.memoryFree;
        // The percentage is truncated toward zero, e.g. free 1000 of full 3000 gives 33.33 and
        // then 33. A full size of 0 yields 0 instead of a division by zero.
        this.freePercentage = (int) (memoryInfo.memoryFull != 0 ? memoryInfo.memoryFree * 100.0F / memoryInfo.memoryFull : 0.0F);
        return this;
    }

}
