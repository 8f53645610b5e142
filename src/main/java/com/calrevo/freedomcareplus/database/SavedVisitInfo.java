package com.calrevo.freedomcareplus.database;

import java.io.Serializable;

/**
 * The state of one timesheet row, saved with the activity's instance state.
 */
public class SavedVisitInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long visitId;
    public boolean included;
    public long startDate;
    public long endDate;
    public boolean startHighlighted;
    public boolean endHighlighted;
}
