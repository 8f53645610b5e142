/*
 * Holds a time of day or a span as hours and minutes. Converts between total minutes, 24-hour and
 * 12-hour strings, Calendar fields and epoch milliseconds. Comparisons and equals use the total
 * minute count, so 1:30 and 0:90 count as equal. Values are neither range-checked nor normalized.
 */
package com.calrevo.freedomcareplus.utils;

import java.util.Calendar;

/**
 * A class for different formats of time durations.  For use on alarm time pickers.
 */
public class TimeDuration {

    public static final int MIN_DURATION = 0;
    /**
     * 1439 minutes, the last minute of a day.
     */
    public static final int MAX_DURATION = (59 + 60*23);  //23 hours and 59 minutes

    private int hours;
    private int minutes;

    /**
     * Defaults to the current local time of day.
     */
    public TimeDuration() {
        Calendar c = Calendar.getInstance();
        this.hours = c.get(Calendar.HOUR_OF_DAY);
        this.minutes = c.get(Calendar.MINUTE);
    }

    public TimeDuration( int duration ) {
        setDuration(duration);
    }

    public TimeDuration( Calendar cal ) {
        setTime( cal );
    }

    public TimeDuration( long time ) {
        setTime( time );
    }

    public TimeDuration( int hours, int minutes ) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public void setDuration( int duration ) {
        // Example: 125 minutes splits into 2 hours and 5 minutes.
        this.hours = duration / 60;
        this.minutes = duration % 60;
    }

    public void setTime( int hours, int minutes){
        this.hours = hours;
        this.minutes = minutes;
    }

    public void set12Time(int hours, int minutes, boolean isPM) {
        this.hours= hours;
        this.minutes = minutes;
        // Example: 3 PM becomes 15, 12 PM stays 12 and 12 AM becomes 0.
        if (isPM && (hours != 12))
            this.hours += 12; //Convert to 24 hour time
        else if (!isPM && (hours == 12))
            this.hours = 0; //12 AM is midnight
    }

    public void setTime( Calendar cal ) {
        this.hours = cal.get( Calendar.HOUR_OF_DAY );
        this.minutes = cal.get( Calendar.MINUTE );
    }

    /**
     * The epoch milliseconds are read in the default time zone.
     */
    public void setTime( long time ) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( time );
        setTime( cal );
    }

    public int getDuration() {
        return this.hours * 60 + this.minutes;
    }

    public int getHours() {
        return this.hours;
    }

    public int getMinutes() {
        return this.minutes;
    }

    /**
     * Hours between 1 and 12
     */
    public String get12HourString() {
        int myHours = hours;
        String am_pm;
        // Example: hour 0 formats as 12:05 AM, hour 12 as 12:05 PM and hour 13 as 1:05 PM.
        if( (myHours) == 0 ){
            myHours = 12;
            am_pm = "AM";
        }
        else if (myHours < 12) {
            am_pm = "AM";
        }
        else { //12 or more
            am_pm = "PM";
            if( myHours > 12 )
                myHours -= 12;
        }

        return String.format("%d:%02d %s", myHours, minutes, am_pm);
    }

    /**
     * Hours between 0 and 23
     */
    public String get24HourString(){
        return String.format("%02d:%02d", hours, minutes);
    }

    public boolean greaterThan( TimeDuration other ) {
        return this.getDuration() > other.getDuration();
    }

    public boolean greaterOrEqual( TimeDuration other ) {
        return this.getDuration() >= other.getDuration();
    }

    public boolean lessThan( TimeDuration other ) {
        return this.getDuration() < other.getDuration();
    }

    public boolean lessOrEqual( TimeDuration other ) {
        return this.getDuration() <= other.getDuration();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        try {
            // A null or non-TimeDuration argument throws inside the try and yields false.
            equal = ((TimeDuration) obj).getDuration() == this.getDuration();
        } catch ( Exception e) {}

        return equal;
    }
}
