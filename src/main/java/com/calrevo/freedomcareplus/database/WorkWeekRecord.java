/*
 * Holds one work week's summary: start and end as epoch millis (-1 until set), visit and
 * unconfirmed-visit counts, and scheduled and confirmed durations. Values come only through the
 * setters. The helpers format the dates as "MMM d, yyyy" in the default locale and the durations
 * as hours:minutes.
 */
package com.calrevo.freedomcareplus.database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkWeekRecord {

  public static final long NULL_LONG = -1;

  private long startWorkWeek;
  private long endWorkWeek;
  private int numVisits;
  private int numUnconfirmedVisits;

  private long totalScheduledTime;
  private long totalConfirmedTime;

  private SimpleDateFormat sdf;

  public long getStartWorkWeek() { return startWorkWeek; }
  public long getEndWorkWeek() { return endWorkWeek; }
  public int getNumVisits() { return numVisits; }
  public int getNumUnconfirmedVisits() { return numUnconfirmedVisits; }
  public String getStartWorkWeekString() { return sdf.format(new Date(startWorkWeek)); }
  public String getEndWorkWeekString() { return sdf.format(new Date(endWorkWeek)); }
  public long getTotalScheduledTime() { return totalScheduledTime; }
  public long getTotalConfirmedTime() { return totalConfirmedTime; }

  public String getTotalScheduledTimeAsString() { return durationString(totalScheduledTime); }
  public String getTotalConfirmedTimeAsString() { return durationString(totalConfirmedTime); }

  /**
   * Splits the value as minutes: 135 gives "02:15" and 45 gives "00:45". %02d only pads, so 6000
   * gives "100:00".
   */
  private String durationString(long duration) {
    long hours = duration / 60;
    long mins = duration % 60;
    return String.format("%02d:%02d", hours, mins);
  }

  /**
   * True whenever now is at or before the stored end, so a future week also counts. An unset end
   * of -1 always gives false.
   */
  public boolean isCurrentWorkWeek() {
    Calendar calendar = Calendar.getInstance();
    long currentDate = calendar.getTimeInMillis();

    if (currentDate <= endWorkWeek)
      return true;
    return false;
  }

  public void setStartWorkWeek(long time) { startWorkWeek = time; }
  public void setEndWorkWeek(long time) { endWorkWeek = time; }
  public void setNumVisits(int num) { numVisits = num; }
  public void setNumUnconfirmedVisits(int num) { numUnconfirmedVisits = num; }
  public void setTotalScheduledTime(long time) { totalScheduledTime = time; }
  public void setTotalConfirmedTime(long time) { totalConfirmedTime = time; }

  public WorkWeekRecord() {
    startWorkWeek = NULL_LONG;
    endWorkWeek = NULL_LONG;
    numVisits = 0;
    numUnconfirmedVisits = 0;
    totalScheduledTime = 0;
    totalConfirmedTime = 0;

    sdf = new SimpleDateFormat("MMM d, yyyy");
  }
}
