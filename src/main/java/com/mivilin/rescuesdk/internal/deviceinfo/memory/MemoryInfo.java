/*
 * Plain holder for total and free memory, read by the memory data classes.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.memory;

public class MemoryInfo {

    public long memoryFull;

    public long memoryFree;

}
