/*
 * Holds one authorization with its patient, id-name pairs and per-weekday maximums. The
 * constructor gives every nested field a fresh empty instance, so callers can assign nested values
 * without null checks. Ids start at NULL_LONG and strings at null.
 */
package com.calrevo.freedomcareplus.database;

public class GetAuthInfoRecord {

    public static final long NULL_LONG = -1;
    public static final int NULL_INT = -1;
    public static final String NULL_STRING = null;
    public long mAuthID;
    public String mAuthNumber;
    public String mStartDate;
    public String mStopDate;
    public float mMaxUnits;
    public float mMaxWeekly;
    /**
     * Not set in the constructor; as a float field it still starts at 0.
     */
    public float mRemainingUnits;
    public float mMaxEntirePeriod;
    public String mNotes;
    public PatientInfo mPatient;
    public IDName mContract;
    public IDName mDiscipline;
    public IDName mServiceCode;
    public IDName mPeriodType;
    public DailyAuthorization mMaxDaily;

    public GetAuthInfoRecord()
    {
        mAuthID = NULL_LONG;
        mAuthNumber = NULL_STRING;
        mStartDate = NULL_STRING;
        mStopDate = NULL_STRING;
        mMaxUnits = 0;
        mMaxWeekly = 0;
        mMaxEntirePeriod = 0;
        mNotes = NULL_STRING;
        // The nested types are inner, not static, classes, so each instance belongs to a record;
        // code outside this class would write record.new IDName().
        mPatient = new PatientInfo();
        mContract = new IDName();
        mDiscipline = new IDName();
        mServiceCode = new IDName();
        mPeriodType = new IDName();
        mMaxDaily = new DailyAuthorization();
    }

    /**
     * Each nested type uses the outer record's NULL_LONG and NULL_STRING for its own unset state.
     */
    public class PatientInfo {
        public long ID;
        public String admissionNumber;
        public String fName;
        public String lName;

        public PatientInfo()
        {
            ID = NULL_LONG;
            admissionNumber = NULL_STRING;
            fName = NULL_STRING;
            lName = NULL_STRING;
        }
    }

    public class IDName {
        public long ID;
        public String name;

        public IDName()
        {
            ID = NULL_LONG;
            name = NULL_STRING;
        }
    }

    /**
     * One float per weekday from sunday to saturday, all starting at 0.
     */
    public class DailyAuthorization {
        public float sunday;
        public float monday;
        public float tuesday;
        public float wednesday;
        public float thursday;
        public float friday;
        public float saturday;

        public DailyAuthorization()
        {
            sunday = 0;
            monday = 0;
            tuesday = 0;
            wednesday = 0;
            thursday = 0;
            friday = 0;
            saturday = 0;
        }
    }

}
