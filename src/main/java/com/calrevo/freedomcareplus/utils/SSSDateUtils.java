package com.calrevo.freedomcareplus.utils;

import java.util.Calendar;

/**
 * A set of utility methods for Calendar related operations.  For example, determining the 
 * diff in date/time, finding the start of the current day and end of the current day
 * given the particluar day (just the date part).
 */
public class SSSDateUtils 
{
	private static final String TAG = "SSSDateUtils";

	// A day of the week (based on the java.util.Calendar class, 1 is always Sunday and 7 is always Saturday
	public static final int WEEK_START_DAY = Calendar.SUNDAY;
	// A day of the week (based on the java.util.Calendar class, 1 is always Sunday and 7 is always Saturday
	public static final int WEEK_END_DAY = Calendar.SATURDAY;

	//---------------------------------------------------------------------------------------------------
	//----	Static fields (in terms of milliseconds)
	
	// Milliseconds per one hour
	public static final long ONE_HOUR_IN_MS = (60 * 60 * 1000);
	// Milliseconds per one minute
	public static final long ONE_MINUTE_IN_MS = (60 * 1000);
	// Milliseconds per one day
	public static final long ONE_DAY_IN_MS = (24 * ONE_HOUR_IN_MS);
	// Milliseconds per one week
	public static final long ONE_WEEK_IN_MS = (7 * ONE_DAY_IN_MS);
	
	
	//---------------------------------------------------------------------------------------------------
	//----	Zero Out the time of the given calendar object
	
	/**
	 * Zero out the hour, minute, second, and millisecond fields in the given Calendar
	 */
	private static void zeroizeTime(Calendar cal)
	{
		// HOUR_OF_DAY is used, not HOUR, so the result is midnight whether the input was AM or PM.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);	
	}

	/**
	 * Max out the hour, minute, second, and millisecond fields in the given Calendar
	 * 
	 * @param cal	The input calendar object whose time we want to max out
	 */
	private static void maxOutTime(Calendar cal)
	{
		// 23:59:59.999 is the last millisecond of the calendar day.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}

	
	//---------------------------------------------------------------------------------------------------
	//----	Helper functions to get start of the hour, day, current week (actually 7 days)
	
	/**
	 * Set the given date time to the start of its hour.  One can also think of this as 
	 * zeroing the minute, second, and millsecond fields of the calendar
	 * 
	 * @param cal	The input calendar object whose time we want to zero out
	 */
	public static void startOfHour(Calendar cal)
	{
		// Proceed only if calendars are valid
		if (null != cal)
		{
			// Then zero out the minute, second and millisecond time component
			cal.set(Calendar.MINUTE, 0);
			// The calendar passed in is changed in place. Its date and hour are kept, and null is
			// ignored.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
	}
	
	/**
	 * Simply return the date time immediately of the start of the day specified
	 * 
	 * @param cal	The calendar object that references the day to return the start-of-day-time for
	 * 
	 * @return Calendar - The calendar object that has time initialized to the start of the day 
	 */
	public static Calendar startOfDay(Calendar cal)
	{
		// The result is a new Calendar in the default time zone. The caller's calendar is not
		// changed, and its zone is not carried over. A null input means now.
		Calendar startDayCal = Calendar.getInstance();
		
		// If the input calendar is valid, then use that one
		if (null != cal)
		{
			startDayCal.setTimeInMillis(cal.getTimeInMillis());
		}
		
		// Zero out the hour/minute second component
		zeroizeTime(startDayCal);
		
		/* 
		 * Return the date with the zero'ized time component
		 */
		return startDayCal;
	}

	/**
	 * Simply return the date time immediately of the end of the day specified
	 * 
	 * @param cal	The calendar object that references the day to return the end-of-day-time for
	 * 
	 * @return Calendar - The calendar object that has time initialized to the end of the day 
	 */
	public static Calendar endOfDay(Calendar cal)
	{
		// This works like startOfDay: it returns a new calendar in the default zone, leaves the
		// input alone, and treats null as now.
		Calendar maxDayCal = Calendar.getInstance();
		
		// If the input calendar is valid, then use that one
		if (null != cal)
		{
			maxDayCal.setTimeInMillis(cal.getTimeInMillis());
		}
		
		// Max out the hour/minute second component
		maxOutTime(maxDayCal);
		
		/* 
		 * Return the date with the max'd time field component
		 */
		return maxDayCal;
	}
	
	/**
	 * Simply return the date time immediately of the start of the day specified
	 * 
	 * @param milliseconds	The UTC milliseconds that we want to get the start of day for
	 * 
	 * @return Calendar - The calendar object that has time initialized to the start of the day 
	 */
	public static Calendar startOfDay(long milliseconds)
	{
		// The start of the day is taken in the default time zone, not in UTC.
		Calendar startDayCal = Calendar.getInstance();

		// Initialize the calendar object with the UTC time
		startDayCal.setTimeInMillis(milliseconds);

		// Zero out the hour/minute second component
		zeroizeTime(startDayCal);
		
		/* 
		 * Return the date with the zero'ized time component
		 */
		return startDayCal;
	}
	
	/**
	 * Simply return the date time immediately of the end of the day specified (same day)
	 * 
	 * @param milliseconds	UTC milliseconds that we want to get the end of day for
	 * 
	 * @return Calendar - The calendar object that has time initialized to the end of the day 
	 */
	public static Calendar endOfDay(long milliseconds)
	{
		Calendar maxDayCal = Calendar.getInstance();

		// Init the calendar object for our default TimeZone
		maxDayCal.setTimeInMillis(milliseconds);

		// Max-out the hour/minute second component
		maxOutTime(maxDayCal);
		
		/* 
		 * Return the date with the max'd time field component
		 */
		return maxDayCal;
	}
	
	/**
	 * Return a Calendar with the Date set to the start of today
	 * 
	 * @return Calendar
	 */
	public static Calendar startOfToday()
	{
		// null selects the current time.
		return SSSDateUtils.startOfDay(null);
	}

	/**
	 * Return a Calendar with the Date set to the end of today
	 * 
	 * @return Calendar
	 */
	public static Calendar endOfToday()
	{
		return SSSDateUtils.endOfDay(null);
	}
	
	
	//---------------------------------------------------------------------------------------------------
	//----	Helper functions for computing/retrieving values/info of the "past/current" week
	
	/**
	 * Return the start of the week containing the given day
	 * 
	 * @param cal			If null, the Calendar object of today is used
	 * @param previousWeek	If true, then we find the start of last week; otherwise, for current week
	 * 
	 * @return long			The UTC milliseconds of the start of the week
	 */
	private static long startOfWeek(Calendar cal, boolean previousWeek)
	{
		// Zero out the time and get the start of day
		Calendar startCal = SSSDateUtils.startOfDay(cal);
		
		/* 
		 * Now search backward trying to find a day that is stored as
		 * Calendar.[DAY_OF_WEEK] as the start day of a week: java.util.Calendar.SUNDAY
		 */
		
		// If caller wants to find last week's
		if (previousWeek)
		{
			// Move back one week
			startCal.add(Calendar.DAY_OF_YEAR, -7);
		}
		
		// Set the iterator to the weeks starting day 
		while (startCal.get(Calendar.DAY_OF_WEEK) != WEEK_START_DAY)
		{
			// Go back one day at a time until we reach a day that we want to start on
			startCal.add(Calendar.DAY_OF_YEAR, -1);
		}
		
		// Return the starting date time
	    return startCal.getTimeInMillis();
	}
	
	/**
	 * Return the end of the week containing the given day
	 * 
	 * @param cal			If null, the Calendar object of today is used
	 * @param previousWeek	If true, then we find last week's end date; otherwise, current week
	 * 
	 * @return long		The UTC milliseconds of the end of the week
	 */
	private static long endOfWeek(Calendar cal, boolean previousWeek)
	{
		// Max out the time and get the end of day
		Calendar endCal = SSSDateUtils.endOfDay(cal);
		
		/* 
		 * Now search forward trying to find a day that is stored as
		 * Calendar.[DAY_OF_WEEK] as the end day of a week: java.util.Calendar.SATURDAY
		 */
		
		// If caller wants to find last week's
		if (previousWeek)
		{
			// Move back one week
			endCal.add(Calendar.DAY_OF_YEAR, -7);
		}
		
		// Set the iterator to the weeks ending day 
		while (endCal.get(Calendar.DAY_OF_WEEK) != WEEK_END_DAY)
		{
			// Go forward one day at a time until we reach the day that we want to end on
			endCal.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		// Return the ending date time
	    return endCal.getTimeInMillis();
	}
	
	/**
	 * Fetch the start of the current week
	 * 
	 * @return long
	 */
	public static long getStartOfWeek()
	{
		// The week runs Sunday 00:00:00.000 through Saturday 23:59:59.999. The start walks back at
		// most 6 days, so a Wednesday moves back 3 days to Sunday. add(), not roll, is used, so
		// crossing January 1 moves into the previous year.
		return SSSDateUtils.startOfWeek(Calendar.getInstance(), false);
	}

	/**
	 * Fetch the end of the current week
	 * 
	 * @return long
	 */
	public static long getEndOfWeek()
	{
		// The end walks forward to Saturday at 23:59:59.999. A Wednesday moves forward 3 days.
		return SSSDateUtils.endOfWeek(Calendar.getInstance(), false);
	}
	
	/**
	 * Fetch the UTC start of the week given the specified start time 
	 * 
	 * @param dateUTC UTC milliseconds
	 * @return UTC milliseconds
	 */
	public static long getStartOfWeek(long dateUTC)
	{
		// The millis are read in the default time zone, so the week is the local week containing
		// that instant.
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTimeInMillis(dateUTC);
		
		return SSSDateUtils.startOfWeek(dateCal, false);
	}
	
	/**
	 * Fetch the UTC date and time of ending week given start date andtime
	 * 
	 * @param dateUTC
	 * @return long - The date time UTC of Saturday/end of Week
	 */
	public static long getEndOfWeek(long dateUTC)
	{
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTimeInMillis(dateUTC);
		
		return SSSDateUtils.endOfWeek(dateCal, false);	
	}
	
	/**
	 * Fetch the start-of-week UTC of the <b>future-week</b> given the specific numbered week position
	 * 
	 * @param nthFuture	Future weeks where 0 is this week, 1 is next week, and so on
	 * 
	 * @return UTC milliseconds represented at start-of-week of the <b>future-week</b>
	 */
	public static long getFutureStartOfWeek(int nthFuture)
	{
		// Whole calendar weeks are added in local time, so the result stays on Sunday midnight.
		// For example, 2 gives the Sunday two weeks ahead.
		return SSSDateUtils.shiftWeeks(SSSDateUtils.getStartOfWeek(), nthFuture);
	}
	
	/**
	 * Fetch the end-of-week UTC of the <b>future-week</b> given the specific numbered future-week position
	 * 
	 * @param nthFuture	Future weeks where 0 is this week, 1 is next week, and so on
	 * 
	 * @return long - The date time UTC of Saturday/end of Week
	 */
	public static long getFutureEndOfWeek(int nthFuture)
	{
		return SSSDateUtils.shiftWeeks(SSSDateUtils.getEndOfWeek(), nthFuture);	
	}

	/**
	 * Fetch the start-of-week UTC of the <b>past-week</b> given the specific numbered week position
	 * 
	 * @param nthPast	Past weeks where 0 is this week, 1 is last week, and so on
	 * 
	 * @return UTC milliseconds represented at start-of-week of the <b>past-week</b>
	 */
	public static long getPastStartOfWeek(int nthPast)
	{
		// Moving back whole calendar weeks keeps the result on the Sunday start. For example, 1 gives the
		// previous Sunday.
		return SSSDateUtils.shiftWeeks(SSSDateUtils.getStartOfWeek(), -nthPast);
	}
	
	/**
	 * Fetch the end-of-week UTC of the <b>past-week</b> given the specific numbered past-week position
	 * 
	 * @param nthPast	Past weeks where 0 is this week, 1 is last week, and so on
	 * 
	 * @return long - The date time UTC of Saturday/end of Week
	 */
	public static long getPastEndOfWeek(int nthPast)
	{
		return SSSDateUtils.shiftWeeks(SSSDateUtils.getEndOfWeek(), -nthPast);	
	}

	/**
	 * Move the given UTC milliseconds by whole weeks in local time, keeping the wall-clock time
	 */
	private static long shiftWeeks(long utc, int weeks)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(utc);
		cal.add(Calendar.WEEK_OF_YEAR, weeks);
		return cal.getTimeInMillis();
	}

	
	//---------------------------------------------------------------------------------------------------
	//----	Helper functions for computing diff between two datetime
	
	/**
	 * Return the total number of milliseconds from one UTC milliseconds to another UTC milliseconds
	 *  
	 * @param startUTCMillsecond		UTC milliseconds for the start of the time
	 * @param endUTCMillisecond			UTC milliseconds for the end of the time
	 * 
	 * @return long						Total UTC milliseconds of the diff
	 */
	public static long getDiffInMS(long startUTCMillsecond, long endUTCMillisecond)
	{
		// Create two Calendar objects
	    Calendar startCal = Calendar.getInstance();
	    Calendar endCal = Calendar.getInstance();
	    
	    // Set the UTC time
	    startCal.setTimeInMillis(startUTCMillsecond);
	    endCal.setTimeInMillis(endUTCMillisecond);
	    
		// Return the diff in milliseconds
	    return getDiffInMS(startCal, endCal);
	}

	/**
	 * Return the total number of milliseconds from one calendar to another, less the
	 * difference in daylight savings offsets
	 *  
	 * @param startCal		Calendar for the start of the time
	 * @param endCal		Calendar for the end of the time
	 * 
	 * @return long			Total milliseconds of the diff
	 */
	public static long getDiffInMS(Calendar startCal, Calendar endCal)
	{
		// Get Daylight savings time
		int offsetStart = startCal.get(Calendar.DST_OFFSET);
	    // The result is the raw difference less the absolute change in DST offset. E.g. 10 h that
	    // span a one-hour DST change gives 9 h. With no DST change it equals the raw difference.
	    int offsetEnd = endCal.get(Calendar.DST_OFFSET);
	    	    
		// Return the diff in milliseconds
	    long diffInMS = ((endCal.getTimeInMillis() - startCal.getTimeInMillis()) - Math.abs(offsetStart - offsetEnd));
	    
	    return diffInMS;
	}
	
	/**
	 * Return the total number of milliseconds from one UTC milliseconds to another UTC milliseconds
	 * and round the total to the nearest quarter hour (x:00, x:15, x:30, x:45, x+1:00)
	 *  
	 * If the time difference is 7 minutes or less, round to 0
	 * If the time difference is between 8 and 22 minutes, round to 15
	 * If the time difference is between 23 and 37 minutes, round to 30
	 * If the time difference is between 38 and 52 minutes, round to 45
	 * If the time difference is between 53 and 59 minutes, round to X+1:00
	 *  
	 * @param startUTCMillsecond		UTC milliseconds for the start of the time
	 * @param endUTCMillisecond			UTC milliseconds for the end of the time
	 * 
	 * @return long						Total UTC milliseconds of the diff
	 */
	public static long getRoundedDiffInMS(long startUTCMillsecond, long endUTCMillisecond)
	{
		// Rounding happens after the DST adjustment. The returned value is always whole minutes;
		// e.g. 1 h 53 min gives 7,200,000.
		TimeDiff timeDiff = new TimeDiff(SSSDateUtils.getDiffInMS(startUTCMillsecond, endUTCMillisecond));
		
		timeDiff.round();
		
		return timeDiff.diffInMs();
	}
	
	/**
	 * Get the difference in date/time specified by start and end 
	 * 
	 * @param startUTCMillisecond		UTC date time milliseconds for the start of the time
	 * @param endUTCMillisecond			UTC date time milliseconds for the end of the time
	 * 
	 * @return String				The diff in time in (HH:MM) format
	 */
	public static String getDiffAsString(long startUTCMillisecond, long endUTCMillisecond)
	{
		return getDiffAsString(SSSDateUtils.getDiffInMS(startUTCMillisecond, endUTCMillisecond));
	}

	/**
	 * Helper method to fetch the difference in date/time specified by start and end as...a String
	 * 
	 * @param diffUTCMiliseconds		The UTC differential milliseconds to convert to a string
	 *  
	 * @return String				The diff in time in (HH:MM) format
	 */
	public static String getDiffAsString(long diffUTCMiliseconds)
	{
		// Create a new Diff object to do diff'ing conversion for us
		TimeDiff td = new TimeDiff(diffUTCMiliseconds);
		
		// No rounding here: seconds and milliseconds are dropped, not rounded.
		return td.toString();
	}

	/**
	 * Return the diff between two date time and return the time given 15 minute slots
	 * 		Ex. if diff = XX:00 to XX:07 it will be rounded to XX:00
	 * 		Ex. if diff = XX:08 to XX:22 it will be rounded to XX:15
	 * 		Ex. if diff = XX:23 to XX:37 it will be rounded to XX:30
	 * 		Ex. if diff = XX:38 to XX:52 it will be rounded to XX:45
	 * 		Ex. if diff = XX:53 to XX:59 it will be rounded up to (x+1):00
	 *  
	 * @param startUTCMillsecond		UTC date time milliseconds for the start of the time
	 * @param endUTCMillisecond			UTC date time milliseconds for the end of the time
	 * 
	 * @return String				The diff in time in (HH:MM) format
	 */
	public static String getRoundedDiffAsString(long startUTCMillsecond, long endUTCMillisecond)
	{
		// Create a new Diff object to do diff'ing conversion for us
		TimeDiff td = new TimeDiff(SSSDateUtils.getDiffInMS(startUTCMillsecond, endUTCMillisecond));

		// Perform rounding
		td.round();
		
		return td.toString();
	}
		
	
	/**
	 *	Helper class to find the difference between two dates 
	 */
	private static class TimeDiff
	{
		/**
		 * Both fields truncate toward zero, so for a negative diff both come out negative or zero.
		 */
		public int hours;
		public int minutes;
		
		/**
		 * Calculate total hours/minutes from the UTC milliseconds difference
		 * 
		 * @param timeDiffInMilliseconds
		 */
		public TimeDiff(long timeDiffInMilliseconds)
		{
			// For example, 5,430,000 ms gives hours = 1 and the remaining 1,830,000 ms gives
			// minutes = 30; the 30 s are lost.
			hours = (int) (timeDiffInMilliseconds / SSSDateUtils.ONE_HOUR_IN_MS);
			minutes = (int) ((timeDiffInMilliseconds - (hours * SSSDateUtils.ONE_HOUR_IN_MS)) /
					SSSDateUtils.ONE_MINUTE_IN_MS);
		}
		
		@Override
		public String toString()
		{
			// %02d pads only up to two digits. 125 h prints as "125:00".
			return String.format("%02d:%02d", hours, minutes);
		}
		
		/**
		 * Round the minutes to the nearest quarter hour
		 * 		Ex. if original minutes = 7 or less it will be rounded to 0
		 * 				   original minutes = 8 to 22 it will be rounded to 15
		 * 				   original minutes = 23 to 37 it will be rounded to 30
		 * 				   original minutes = 38 to 52 it will be rounded to 45
		 * 				   original minutes = 53 to 59 it will be rounded to 0 AND add 1 hour
		 */
		public void round()
		{
			// Negative minutes fall into the first branch and become 0.
			if (minutes <= 7)
				minutes = 0;
			else if ((minutes > 7) && (minutes <= 22))
				minutes = 15;
			else if ((minutes > 22) && (minutes <= 37))
				minutes = 30;
			else if ((minutes > 37) && (minutes <= 52))
				minutes = 45;
			else if (minutes > 52)
			{
				// The carry can change the hour. For example, 1:55 becomes 2:00.
				minutes = 0;
				hours++;
			}
		}
		
		/**
		 * Return the number of milliseconds the hours/minutes represents
		 * 
		 * @return long - The UTC milliseconds
		 */
		public long diffInMs()
		{
			// The result is in whole minutes, rebuilt from the possibly rounded fields.
			return (hours * SSSDateUtils.ONE_HOUR_IN_MS) + (minutes * SSSDateUtils.ONE_MINUTE_IN_MS);
		}
	}

	//---------------------------------------------------------------------------------------------------
	//---- Helper methods to parse date strings
	
	/**
	 * Given a string in the format of "YYYY-MM-DDTHH:MM:SS"
	 * @param dateTimeStamp		Input string in above format
	 * @return Calendar			Calendar object with time set to the relative
	 * 							dateTimeStamp value
	 */
	public static Calendar parseDateString(String dateTimeStamp)
	{
		//--- Break it into two parts separated by "T"
		String[] splitString = dateTimeStamp.split("T");
		// Without a "T", index 1 does not exist and this throws. Non-numeric parts make parseInt
		// throw.
		String datePart = splitString[0];
		String timePart = splitString[1];
		
		//--- Now break the date into YYYY-MM-DD portion
		String[] theDate = datePart.split("-");
		int year = Integer.parseInt(theDate[0]);
		// -- Make sure you subtract 1 from the month
		int month = Integer.parseInt(theDate[1]) - 1;
		int day = Integer.parseInt(theDate[2]);
		
		//--- Now continue to parse time
		String[] theTime = timePart.split(":");
		int hour = Integer.parseInt(theTime[0]);
		int minute = Integer.parseInt(theTime[1]);
		// Any fraction or zone suffix on the seconds, such as "05.123" or "05Z", makes parseInt
		// throw.
		int second = Integer.parseInt(theTime[2]);
		
		//--- Now create and set
		Calendar cal = Calendar.getInstance();
		// The fields are read as local time in the default zone.
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);

		//--- return the Calendar object that represents the day
		return cal;
	}
	
	//---------------------------------------------------------------------------------------------------
	//----- Miscellaneous 
	
	/**
	 * Return a calendar object that has the hour, minute, second and millisecond fields zero'ized 
	 * 
	 * @param cal
	 * 
	 * @return Calendar
	 */
	public static Calendar zeroOutTime(Calendar cal)
	{
		// Unlike startOfDay, null is not accepted here. The input is copied into a new
		// default-zone calendar and left unchanged.
		Calendar dateZeroTime = Calendar.getInstance();
		
		dateZeroTime.setTime(cal.getTime());
		dateZeroTime.set(Calendar.HOUR_OF_DAY, 0);
		dateZeroTime.set(Calendar.MINUTE, 0);
		dateZeroTime.set(Calendar.SECOND, 0);
		dateZeroTime.set(Calendar.MILLISECOND, 0);
		
		return dateZeroTime;
	}
}
