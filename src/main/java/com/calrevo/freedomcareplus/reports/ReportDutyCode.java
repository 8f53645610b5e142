/*
 * Holds one duty code, its name and two arrays of seven flags, all starting false.
 */
package com.calrevo.freedomcareplus.reports;

public class ReportDutyCode {
    public static final int MAX_VISITS_IN_WEEK = 14;
    public boolean[] dcSelected1 = {false, false, false, false, false, false, false};
    public boolean[] dcSelected2 = {false, false, false, false, false, false, false};
    public int dutyCode;
    public String dutyCodeName;
}
