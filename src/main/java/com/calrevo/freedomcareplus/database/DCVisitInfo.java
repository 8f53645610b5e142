/*
 * Holds one visit's selection state for a dc entry, starting with both ids at -1 and selection
 * undefined.
 */
package com.calrevo.freedomcareplus.database;

public class DCVisitInfo
{
    /**
     * selection can take all three values, while additionalData starts at DC_NOT_SELECTED.
     */
    public static final int DC_UNDEFINED = -1;       // Used where 3 states are necessary
    public static final int DC_NOT_SELECTED = 0;     // Not selected.
    public static final int DC_SELECTED = 1;         // Is selected.

    public long dcID;
    public long visitID;

    public int selection;
    public int additionalData;

    public DCVisitInfo()
    {
        dcID = -1L;
        visitID = -1L;
        selection = DC_UNDEFINED;
        additionalData = DC_NOT_SELECTED;
    }
}
