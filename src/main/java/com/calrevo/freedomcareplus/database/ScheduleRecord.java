package com.calrevo.freedomcareplus.database;

/**
 * A schedule entry. AddChangeScheduleActivity only declares fields of this type, so it has no
 * members yet.
 */
public class ScheduleRecord {
}
