/*
 * Holds one visit's scheduled and actual start and end times as epoch milliseconds, its ids,
 * clock-in and clock-out GPS text, additional-data ints, confirmation types and flags. Unset ids
 * and times hold -1. Times arrive either as raw millis or as text in one of two patterns:
 * space-separated minutes, or a 'T'-separated form with literal :00 seconds. Every String getter
 * writes the 'T' form. The diff and date checks read the current clock on each call and compare it
 * with the stored schedule times.
 */
package com.calrevo.freedomcareplus.database;

import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitRecord {
  private static final String TAG = "VisitRecord";
  private static final String IN_DATE_FORMAT = "yyyy-MM-dd HH:mm";
  /**
   * The seconds field is the literal text ":00". Formatting 09:30 gives "...T09:30:00", and
   * parsing accepts only text whose seconds read exactly 00.
   */
  private static final String OUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:00";

  /**
   * Sentinels for unset values. The time checks below treat -1 and 0 alike as not recorded,
   * because they test for values above 0.
   */
  public static final String NULL_STRING = null;
  public static final int NULL_INT = -1;
  public static final long NULL_LONG = -1;
  public static final long ONE_MINUTE_IN_MS = 60000;
  public static final long TWO_MINUTE_IN_MS = ONE_MINUTE_IN_MS * 2;

  private long mId;
  private long mScheduleStartTime;
  private long mScheduleEndTime;
  private long mVisitStartTime;
  private long mVisitEndTime;
  private long mPatientId;
  private long mCaregiverId;
  private long contractID;
  private long serviceCodeID;
  private long payCodeID;
  private boolean isMissed;
  private String clockInGPS;
  private String clockOutGPS;
  private int clockInAdditionalData;
  private int clockOutAdditionalData;
  private boolean mConfirmed;
  private boolean mIncluded;
  private String confirmationTypeIn;
  private String confirmationTypeOut;

  /**
   * Both formatters use the default time zone, so stored millis and the text read or written are
   * local wall-clock times.
   */
  private SimpleDateFormat sdfIn;
  private SimpleDateFormat sdfOut;

  /**
   * Both actual times must be positive. The -1 sentinel or 0 in either one makes this false.
   */
  public boolean hasConfirmedVisitTimes() { return ((mVisitStartTime > 0) && (mVisitEndTime > 0)); }
  public boolean isConfirmed() { return mConfirmed; }
  public boolean isIncluded() { return mIncluded; }
  /**
   * Every String getter goes through sdfOut, whatever form the time was set from. A time parsed
   * from "yyyy-MM-dd HH:mm" therefore comes back in the 'T' form with :00 seconds.
   */
  private String sDate(long timestamp) { return sdfOut.format(new Date(timestamp)); }

  public long getId() { return mId; }

  public long getScheduleStartTime() { return mScheduleStartTime; }
  public String getScheduleStartTimeString() { return sDate(mScheduleStartTime); }
  public long getScheduleEndTime() { return mScheduleEndTime; }
  public String getScheduleEndTimeString() { return sDate(mScheduleEndTime); }

  public long getVisitStartTime() { return mVisitStartTime; }
  public String getVisitStartTimeString() { return sDate(mVisitStartTime); }
  public long getVisitEndTime() { return mVisitEndTime; }
  public String getVisitEndTimeString() { return sDate(mVisitEndTime); }

  public long getPatientId() { return mPatientId; }
  public long getCaregiverId() { return mCaregiverId; }

  public String getClockInGPS() { return clockInGPS; }
  public String getClockOutGPS() { return clockOutGPS; }
  public int getClockInAdditionalData() { return clockInAdditionalData; }
  public int getClockOutAdditionalData() { return clockOutAdditionalData; }

  public long getContractID() { return contractID; }
  public long getServiceCodeID() { return serviceCodeID; }
  public long getPayCodeID() { return payCodeID; }
  public boolean isMissedVisit() { return isMissed; }
  public String getConfirmationTypeIn() { return confirmationTypeIn; }
  public String getConfirmationTypeOut() { return confirmationTypeOut; }
  /**
   * True when a visit has started but its end is still -1 or 0, meaning clocked in and not yet
   * out.
   */
  public boolean isClockedInNotOut() { return ((mVisitStartTime > 0) && (mVisitEndTime <= 0)); }

  /**
   * Starts every id and time at NULL_LONG, flags at false and the additional-data ints at
   * NULL_INT. confirmationTypeIn and confirmationTypeOut keep Java's default null.
   */
  public VisitRecord() {
    mId = NULL_LONG;

    mScheduleStartTime = NULL_LONG;
    mScheduleEndTime = NULL_LONG;
    mVisitStartTime = NULL_LONG;
    mVisitEndTime = NULL_LONG;

    mPatientId = NULL_LONG;
    mCaregiverId = NULL_LONG;

    contractID = NULL_LONG;
    serviceCodeID = NULL_LONG;
    payCodeID = NULL_LONG;

    isMissed = false;

    clockInGPS = null;
    clockOutGPS = null;

    clockInAdditionalData = NULL_INT;
    clockOutAdditionalData = NULL_INT;

    mConfirmed = false;
    mIncluded = false;

    sdfIn = new SimpleDateFormat(IN_DATE_FORMAT);
    sdfOut = new SimpleDateFormat(OUT_DATE_FORMAT);
  }

  public void setConfirmed(boolean b) { mConfirmed = b; }
  public void setIncluded(boolean b) { mIncluded = b; }

  public void setId(long id) { mId = id; }

  public void setScheduleStartTime(long scheduleStartTime) { mScheduleStartTime = scheduleStartTime; }
  public void setScheduleEndTime(long scheduleEndTime) { mScheduleEndTime = scheduleEndTime; }

  public void setVisitStartTime(long visitStartTime) { mVisitStartTime = visitStartTime; }
  public void setVisitEndTime(long visitEndTime) { mVisitEndTime = visitEndTime; }

  /* Parses "yyyy-MM-dd HH:mm" */
  public void setScheduleStartTime(String scheduleStartTime) {
    // A null argument returns before parsing and keeps the earlier value, which starts as
    // NULL_LONG.
    if (scheduleStartTime == null)
      return;
    try {
      // The formatter is lenient by default, so out-of-range fields roll over instead of failing:
      // 24:10 parses as 00:10 of the next day.
      mScheduleStartTime = sdfIn.parse(scheduleStartTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd HH:mm" */
  public void setScheduleEndTime(String scheduleEndTime) {
    // Same null and parse-failure handling as the start-time parser, but writes mScheduleEndTime.
    if (scheduleEndTime == null)
      return;
    try {
      mScheduleEndTime = sdfIn.parse(scheduleEndTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd HH:mm" */
  public void setVisitStartTime(String visitStartTime) {
    // Same handling again, writing the actual start used by hasConfirmedVisitTimes and
    // isClockedInNotOut.
    if (visitStartTime == null)
      return;
    try {
      mVisitStartTime = sdfIn.parse(visitStartTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd HH:mm" */
  public void setVisitEndTime(String visitEndTime) {
    // Same handling, writing the actual end. A value of 0 or less here keeps isClockedInNotOut
    // true.
    if (visitEndTime == null)
      return;
    try {
      mVisitEndTime = sdfIn.parse(visitEndTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd'T'HH:mm:00" */
  public void setFCScheduleStartTime(String scheduleStartTime) {
    // Reads the 'T' form that the String getters write, so getter output fed back here restores
    // the same minute. A null or unparsable value keeps the old time.
    if (scheduleStartTime == null)
      return;
    try {
      mScheduleStartTime = sdfOut.parse(scheduleStartTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd'T'HH:mm:00" */
  public void setFCScheduleEndTime(String scheduleEndTime) {
    // Same 'T'-form parsing as setFCScheduleStartTime, writing mScheduleEndTime.
    if (scheduleEndTime == null)
      return;
    try {
      mScheduleEndTime = sdfOut.parse(scheduleEndTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd'T'HH:mm:00" */
  public void setFCVisitStartTime(String visitStartTime) {
    // Same 'T'-form parsing, writing the actual start time.
    if (visitStartTime == null)
      return;
    try {
      mVisitStartTime = sdfOut.parse(visitStartTime).getTime();
    } catch (ParseException e) {
      // Not handled -- if there's an error, the value isn't updated.
    }
  }

  /* Parses "yyyy-MM-dd'T'HH:mm:00" */
  public void setFCVisitEndTime(String visitEndTime) {
    // Same 'T'-form parsing, writing the actual end time.
    if (visitEndTime == null)
      return;
    try {
      mVisitEndTime = sdfOut.parse(visitEndTime).getTime();
    } catch (ParseException e) {
        // Not handled -- if there's an error, the value isn't updated.
    }
  }

  public void setPatientId(long id) { mPatientId = id; }
  public void setCaregiverId(long id) { mCaregiverId = id; }

  public void setClockInGPS(String gps) { clockInGPS = gps; }
  public void setClockOutGPS(String gps) { clockOutGPS = gps; }

  public void setClockInAdditionalData(int data) { clockInAdditionalData = data; }
  public void setClockOutAdditionalData(int data) { clockOutAdditionalData = data; }

  public void setContractID(long id) { contractID = id; }
  public void setServiceCodeID(long id) { serviceCodeID = id; }
  public void setPayCodeID(long id) { payCodeID = id; }
  public void setMissedVisitFlag(boolean flag) { isMissed = flag; }
  public void setConfirmationTypeIn(String typeIn) { confirmationTypeIn = typeIn; }
  public void setConfirmationTypeOut(String typeOut) { confirmationTypeOut = typeOut; }

  /**
   * Always passes the earlier timestamp first, so argument order does not matter. (900, 300) and
   * (300, 900) both call getDiffInMS(300, 900).
   */
  private long diffNowWithSchedule(long timeA, long timeB) {
    if (timeA < timeB)
      return SSSDateUtils.getDiffInMS(timeA, timeB);
    else
      return SSSDateUtils.getDiffInMS(timeB, timeA);
  }

  /**
   * Reads the clock on each call. If the schedule time is still NULL_LONG, the comparison is
   * against -1 ms, just before the epoch.
   */
  public long diffNowWithScheduleStart() { return diffNowWithSchedule(Calendar.getInstance().getTimeInMillis(), mScheduleStartTime); }
  public long diffNowWithScheduleEnd() { return diffNowWithSchedule(Calendar.getInstance().getTimeInMillis(), mScheduleEndTime); }

  /**
   * True once the current time passes 15:00:00.000 today in the default time zone. Exactly
   * 15:00:00.000 gives false, because after() is strict.
   */
  private boolean isAfter3PM(){
    Calendar test = Calendar.getInstance();
    test.set(Calendar.HOUR_OF_DAY, 15);
    test.set(Calendar.MINUTE, 0);
    test.set(Calendar.SECOND, 0);
    test.set(Calendar.MILLISECOND, 0);
    Calendar now = Calendar.getInstance();
    if (now.after(test)){
      return true;
    }
    return false;
  }

  /**
   * Moves the schedule end two calendar days forward and drops the time of day on both sides. The
   * result is true only on that date: an end at 17:00 yields true from midnight to midnight two
   * days later, and false on every other day.
   */
  private boolean isTwoDaysAheadOfToday(){
    Calendar now = Calendar.getInstance();
    truncateTime(now);

    Calendar scheduleEndDate = Calendar.getInstance();
    scheduleEndDate.setTimeInMillis(mScheduleEndTime);
    // add() carries into month and year, so an end on the last day of a year lands on the second
    // day of the next year.
    scheduleEndDate.add(Calendar.DAY_OF_YEAR, 2);
    truncateTime(scheduleEndDate);
    return scheduleEndDate.equals(now);

  }

  /**
   * Zeroes hour, minute, second and millisecond in place, leaving the date as seen in the
   * Calendar's own time zone.
   */
  private void truncateTime(Calendar c1){
    c1.set(Calendar.HOUR_OF_DAY, 0);
    c1.set(Calendar.MINUTE, 0);
    c1.set(Calendar.SECOND, 0);
    c1.set(Calendar.MILLISECOND, 0);
  }

  /* Calculates difference between schedule start time and actual visit start time, in ms */
  public long diffVisitWithScheduleStart() { return diffNowWithSchedule(mVisitStartTime, mScheduleStartTime); }

  /* Calculates difference between schedule end time and actual visit end time, in ms */
  public long diffVisitWithScheduleEnd() { return diffNowWithSchedule(mVisitEndTime, mScheduleEndTime); }
  /**
   * Compares calendar dates, not elapsed hours. An end at 23:59 and a check at 00:01 two days
   * later still match, although only about 24 hours have passed.
   */
  public boolean check48DailyReportVisitWithScheduleEnd() { return isTwoDaysAheadOfToday(); }
}
