/*
 * Keeps the app's local copy of patients, caregivers, visits, reminders, mid-visit GPS fixes, duty
 * codes with their per-visit selections and service-code links, one configuration row, and daily
 * note questions and answers, all in a single SQLite database managed through SQLiteOpenHelper.
 * Each table has a pair of private fill methods: one turns a record into ContentValues and the
 * other reads a Cursor row back into a record. Public methods wrap these pairs in single queries,
 * upserts and deletes. Each public query or write method opens the database, runs its statements
 * and closes it again, so no cursor or handle outlives the call. onConfigure turns foreign keys
 * on, so deleting a patient, caregiver or duty code cascades to the dependent visit, dcvisit and
 * dcservicecode rows. Any version change drops and rebuilds every table, and onCreate seeds the
 * configuration row that the config methods depend on.
 */
package com.calrevo.freedomcareplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.server.DutyCodeData;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Day-level date pattern exposed as a public constant for other classes; no query in this
     * helper formats dates with it, since every time column here holds epoch milliseconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final long HOUR_IN_MS = 60 * 60 * 1000;

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade drops and recreates every table, so any schema change here wipes all local data on
     * upgrade. Lowering it runs the default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 40;
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates. Changing it starts a fresh
     * database through onCreate and leaves the old file untouched.
     */
    private static final String DATABASE_NAME = "timesheetDb";

    // Table Names
    private static final String TABLE_PATIENT = "patient";
    private static final String TABLE_CAREGIVER = "caregiver";
    private static final String TABLE_VISIT = "visit";
    private static final String TABLE_REMINDERS = "reminders";
    /**
     * Holds one row per mid-visit GPS capture, keyed by its own midgps_id rather than the common
     * id column.
     */
    private static final String TABLE_MIDGPS = "midgps";
    private static final String TABLE_DC = "dutycodes";
    /**
     * Join table recording, per duty code and visit, whether the code was selected and an extra
     * integer value.
     */
    private static final String TABLE_DC_VISIT = "dcvisit";
    private static final String TABLE_CONFIG = "config";
    /**
     * Links a duty code to a patient and a service code, so the service-code queries can narrow a
     * patient's duty codes to one service.
     */
    private static final String TABLE_DC_SERVICE_CODE = "dcservicecode";
    private static final String TABLE_DAILY_NOTE_QUESTIONS = "dailynotequestions";
    private static final String TABLE_DAILY_NOTE_ANSWERS = "dailynoteanswers";

    // Common column names
    private static final String COL_ID = "id";
    /**
     * Column constants are the literal SQL names used in the CREATE statements and in every query.
     * Changing a value renames the column only for newly created databases, so DATABASE_VERSION
     * must rise with it. The shared names below are used by both the patient and caregiver tables,
     * which lets fillPersonRecord read either table by name.
     */
    private static final String COL_FIRST_NAME = "first_name";
    private static final String COL_LAST_NAME = "last_name";
    private static final String COL_BIRTHDATE = "birth_date";
    private static final String COL_PHONE = "phone";
    private static final String COL_MOBILE_PHONE = "mobile_phone";
    private static final String COL_ADDRESS = "address";
    private static final String COL_ADDRESS_PARTS = "address_parts";
    private static final String COL_SSN = "ssn";
    private static final String COL_GENDER = "gender";
    private static final String COL_SFID = "sfid";
    private static final String COL_LANGUAGE = "language";
    /**
     * Stored as REAL in both person tables. fillPersonValues skips it when the record's latitude
     * is null, so the column stays NULL on insert or keeps its old value on update.
     */
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    // Patient specific columns
    private static final String COL_PATIENT_COORD_EMAIL = "coordinator";
    private static final String COL_PATIENT_CONTRACT = "patient_contract";
    private static final String COL_PATIENT_ADMISSION_ID = "adminission_id";
    private static final String COL_PATIENT_COORD_NAME = "coord_name";
    private static final String COL_PATIENT_COORD_PHONE = "coord_phone";
    private static final String COL_PATIENT_INS_NAME = "patient_ins_name";
    private static final String COL_PATIENT_INS_PHONE = "patient_ins_phone";
    /**
     * Written as 1 or 0 from isLRINeeded and read back as an int, so any non-zero value read from
     * the table passes through unchanged.
     */
    private static final String COL_PATIENT_LRI_NEEDED = "patient_lri_needed";
    private static final String COL_PATIENT_LRIS = "patient_lris";
    private static final String COL_PATIENT_RPM_NEEDED = "patient_rpm_needed";
    // Caregiver specific columns
    private static final String COL_CAREGIVER_CODE = "caregiver_code";
    private static final String COL_CAREGIVER_EMAIL = "caregiver_email";
    private static final String COL_CAREGIVER_BENEFITS_URL = "benefits_url";
    private static final String COL_CAREGIVER_SUPPORT_URL = "support_url";
    /**
     * Instapay flag and card are written on every caregiver save without a sentinel check, so an
     * update always overwrites them with the record's current values.
     */
    private static final String COL_CAREGIVER_INSTAPAY = "instapay";
    private static final String COL_CAREGIVER_INSTAPAY_CARD = "instapay_card";
    private static final String COL_CAREGIVER_EMERGENCY_PHONE = "emergency_phone";
    private static final String COL_CAREGIVER_EMERGENCY_TEXT = "emergency_text";
    private static final String COL_CAREGIVER_INS_TEXT = "ins_text";
    private static final String COL_CAREGIVER_SOC = "soc_mode";
    private static final String COL_CAREGIVER_DOC_URL = "doc_url";
    private static final String COL_CAREGIVER_REFER_URL = "refer_url";
    /**
     * REAL column that is written only when getInstapayWithhold returns non-null and read back
     * with getDouble.
     */
    private static final String COL_CAREGIVER_INSTAPAY_WITHHOLD = "instapay_withhold";
    private static final String COL_CAREGIVER_APP_LIMITED = "app_limited";
    /**
     * These five caregiver-named columns also exist in the patient table, and fillPersonRecord
     * reads them for either table. fillPersonValues, however, writes them only when the target is
     * the caregiver table.
     */
    private static final String COL_CAREGIVER_USES_ABSORB = "uses_absorb";
    private static final String COL_CAREGIVER_SHOW_CONNECT = "show_connect";
    private static final String COL_CAREGIVER_CONNECT_URL = "connect_url";
    private static final String COL_CAREGIVER_SHOW_ALICE = "show_alice";
    private static final String COL_CAREGIVER_ALICE_URL = "alice_url";


    // Visit common columns
    private static final String COL_VISIT_SCHEDULE_START_TIME = "schedule_start_time";
    private static final String COL_VISIT_SCHEDULE_END_TIME = "schedule_end_time";
    /**
     * Actual start and end times. A NULL start, stored when the record holds -1, marks a visit not
     * yet clocked in, and getVisitsForChangeSchedule selects on exactly that.
     */
    private static final String COL_VISIT_VISIT_START_TIME = "visit_start_time";
    private static final String COL_VISIT_VISIT_END_TIME = "visit_end_time";
    /**
     * Always written as 0 or 1 by fillVisitValues. Queries test it with "> 0" for confirmed and
     * "<= 0" for unconfirmed.
     */
    private static final String COL_VISIT_CONFIRMED = "visit_confirmed";
    private static final String COL_VISIT_GPS_IN = "gps_in";
    private static final String COL_VISIT_GPS_OUT = "gps_out";
    private static final String COL_VISIT_OUT_ADDITIONAL_INFO = "addtional_info";
    private static final String COL_VISIT_IN_ADDITIONAL_INFO = "in_additional_info";
    private static final String COL_VISIT_PAY_CODE_ID = "paycode_id";
    private static final String COL_VISIT_CONTRACT_ID = "contract_id";
    private static final String COL_VISIT_SERVICE_CODE_ID = "service_code_id";
    // Visit-Patient-Caregiver relationship columns
    private static final String COL_VISIT_PATIENT_FK = "patient_fk";
    private static final String COL_VISIT_CAREGIVER_FK = "caregiver_fk";

    /**
     * Missed-visit flag stored as 0 or 1 and returned per visit id by getMissedVisitForRange.
     */
    private static final String COL_VISIT_IS_MISSED_VISIT = "is_missed";
    private static final String COL_VISIT_CONFIRM_TYPE_IN = "confirm_type_in";
    private static final String COL_VISIT_CONFIRM_TYPE_OUT = "confirm_type_out";

    //////////////////////////
    //  Reminders
    //////////////////////////
    private static final String COL_REMINDER_TYPE = "rem_type";
    private static final String COL_REMINDER_TIME = "rem_time";
    private static final String COL_REMINDER_PATIENT_NAME = "rem_name";
    /**
     * Visit id copied onto the reminder with no foreign key, so deleting a visit leaves its
     * reminders in place.
     */
    private static final String COL_REMINDER_VISIT_ID = "rem_visit_id";

    //////////////////////////
    //  MidGPS
    //////////////////////////
    private static final String COL_MIDGPS_ID = "midgps_id";
    private static final String COL_MIDGPS_LAT = "midgps_lat";
    private static final String COL_MIDGPS_LON = "midgps_lon";
    private static final String COL_MIDGPS_DIST = "midgps_dist";
    private static final String COL_MIDGPS_TIME = "midgps_time";

    //////////////////////////
    //  Duty Codes
    //////////////////////////
    private static final String COL_DC_ID = "dc_id";
    /**
     * The schema does not make (dc_code, dc_pat_id) unique. insertOrUpdateDC keeps one row per
     * pair by looking the pair up before inserting.
     */
    private static final String COL_DC_CODE = "dc_code";
    private static final String COL_DC_PAT_ID = "dc_pat_id";
    private static final String COL_DC_NAME = "dc_name";
    /**
     * Filters in this class use 1 for the required lists and counts and 0 for the optional ones. A
     * row holding any other value appears in neither.
     */
    private static final String COL_DC_REQ = "dc_req";
    private static final String COL_DC_DURATION = "dc_duration";
    private static final String COL_DC_FREQUENCY = "dc_frequency";

    //////////////////////////
    //  DCVisit
    //////////////////////////
    private static final String COL_DC_VISIT_DC_ID = "dcv_dc_id";
    private static final String COL_DC_VISIT_VISITID = "dcv_visitid";
    /**
     * getDCVisitsForVisitID and getDutyCodesForVisit keep only rows where this equals 1. The
     * counting methods ignore it.
     */
    private static final String COL_DC_VISIT_SELECT = "dcv_select";
    private static final String COL_DC_VISIT_DATA = "dcv_data";

    //////////////////////////
    //  DC Service Code
    //////////////////////////
    private static final String COL_DC_SERVICE_PATIENTID = "dcs_patientid";
    private static final String COL_DC_SERVICE_SERVICECODE = "dcs_servicecode";
    private static final String COL_DC_SERVICE_DC_ID = "dcs_dc_id";

    //////////////////////////
    //  Configuration
    //////////////////////////
    private static final String COL_CONFIG_GPS_LIMIT = "gps_limit";
    private static final String COL_CONFIG_LATE_THRESH = "late_thresh";
    private static final String COL_CONFIG_LATE_SCHED_THRESH = "late_sched";
    private static final String COL_CONFIG_MIN_VERSION = "min_version";
    private static final String COL_CONFIG_SPOOF_CHECK = "spoof_check";
    private static final String COL_CONFIG_AWS_CHECK = "aws_check";
    private static final String COL_CONFIG_WEEKS_HISTORY = "weeks_history";
    private static final String COL_CONFIG_DAYS_HISTORY = "days_history";
    private static final String COL_CONFIG_SPOOF_CONF = "spoof_conf";
    private static final String COL_CONFIG_AWS_CONF = "aws_conf";
    private static final String COL_CONFIG_SPOOF_TIMEOUT = "spoof_timeout";
    private static final String COL_CONFIG_AWS_TIMEOUT = "aws_timeout";
    /**
     * Boolean settings stored as 1 or 0 and read back as "> 0".
     */
    private static final String COL_CONFIG_SCHED_ALLOWED = "sched_allowed";
    private static final String COL_CONFIG_BLOCK_CONFIRM = "block_confirm";
    private static final String COL_CONFIG_SESSION_UUID = "uuid";
    private static final String COL_CONFIG_PHOTO_BUCKET = "photo_bucket";
    private static final String COL_CONFIG_TS_BUCKET = "ts_bucket";
    private static final String COL_CONFIG_PAY_BUCKET = "pay_bucket";
    private static final String COL_CONFIG_AWS_KEY = "aws_key";
    private static final String COL_CONFIG_AWS_SEC = "aws_sec";
    private static final String COL_CONFIG_TF_URL = "tf_url";
    private static final String COL_CONFIG_TF_SEC = "tf_sec";
    private static final String COL_CONFIG_AWS_S3_CRED = "aws_s3_cred";
    private static final String COL_CONFIG_AWS_S3_URL = "aws_s3_url";
    private static final String COL_CONFIG_COUNSELOR_NUMBER = "counselor_number";
    private static final String COL_CONFIG_COUNSELOR_TEXT = "counselor_text";
    private static final String COL_CONFIG_SSO = "sso";
    private static final String COL_CONFIG_NEW_SSO = "new_sso";
    private static final String COL_CONFIG_CALL_CENTER = "call_center";
    private static final String COL_CONFIG_EULA_EN = "eula_en";
    private static final String COL_CONFIG_EULA_ES = "eula_es";
    private static final String COL_CONFIG_RESCUE_KEY = "rescue_key";
    private static final String COL_CONFIG_VELTEREN_KEY = "velteren_key";
    private static final String COL_CONFIG_INSTAPAY_BUCKET = "instapay_bucket";
    private static final String COL_CONFIG_INSTAPAY_EN = "instapay_en";
    private static final String COL_CONFIG_INSTAPAY_ES = "instapay_es";
    private static final String COL_CONFIG_DRURL = "drurl";
    private static final String COL_CONFIG_APPREVIEW = "appreview";
    private static final String COL_CONFIG_FACE_LOGIN = "face_login";
    private static final String COL_CONFIG_SPOOF_LOGIN = "spoof_login";

    //////////////////////////
    //  DailyNoteQuestions
    //////////////////////////
    private static final String COL_DNQ_MAIN_TEXT = "main_text";
    private static final String COL_DNQ_TYPE = "dnq_type";
    private static final String COL_DNQ_OPEN_TEXT = "open_text";
    private static final String COL_DNQ_SHOW_OPEN = "show_open";
    /**
     * Id of the parent question. NULL marks a top-level question, and getAllDNQ uses that to split
     * questions from sub-questions.
     */
    private static final String COL_DNQ_SUBQ_FK = "subq_fk";

    //////////////////////////
    //  DailyNoteAnswers
    //////////////////////////
    private static final String COL_DNA_ANSWER_TEXT = "dna_answer_text";
    private static final String COL_DNA_ANSWER = "dna_answer";
    /**
     * Visit the answer belongs to. It is part of the primary key but has no foreign key, so
     * answers survive visit deletion until removed explicitly.
     */
    private static final String COL_DNA_VISIT_ID = "dna_visit_id";


    // Table create statements
    private static final String CREATE_TABLE_PATIENT = "CREATE TABLE "
            + TABLE_PATIENT + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_FIRST_NAME + " TEXT, "
            + COL_LAST_NAME + " TEXT, "
            + COL_BIRTHDATE + " TEXT, "
            + COL_PHONE + " TEXT, "
            + COL_MOBILE_PHONE + " TEXT, "
            + COL_ADDRESS + " TEXT, "
            + COL_ADDRESS_PARTS + " TEXT, "
            + COL_SSN + " TEXT, "
            + COL_GENDER + " TEXT, "
            + COL_SFID + " TEXT, "
            + COL_LANGUAGE + " TEXT, "
            + COL_PATIENT_COORD_EMAIL + " TEXT, "
            + COL_PATIENT_CONTRACT + " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_PATIENT_ADMISSION_ID + " TEXT, "
            + COL_PATIENT_COORD_NAME + " TEXT, "
            + COL_PATIENT_COORD_PHONE + " TEXT, "
            + COL_PATIENT_INS_NAME + " TEXT, "
            + COL_PATIENT_INS_PHONE + " TEXT, "
            + COL_PATIENT_LRI_NEEDED + " INTEGER, "
            + COL_PATIENT_LRIS + " TEXT, "
            + COL_PATIENT_RPM_NEEDED + " INTEGER, "
            + COL_CAREGIVER_USES_ABSORB + " INTEGER, "
            + COL_CAREGIVER_SHOW_CONNECT + " INTEGER, "
            + COL_CAREGIVER_CONNECT_URL + " TEXT, "
            + COL_CAREGIVER_SHOW_ALICE + " INTEGER, "
            + COL_CAREGIVER_ALICE_URL + " TEXT)";

    /**
     * Caregiver table. It repeats the common person columns and adds the caregiver-only columns;
     * the id comes from the record rather than from SQLite.
     */
    private static final String CREATE_TABLE_CAREGIVER = "CREATE TABLE "
            + TABLE_CAREGIVER + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_FIRST_NAME + " TEXT, "
            + COL_LAST_NAME + " TEXT, "
            + COL_BIRTHDATE + " TEXT, "
            + COL_PHONE + " TEXT, "
            + COL_MOBILE_PHONE + " TEXT, "
            + COL_ADDRESS + " TEXT, "
            + COL_ADDRESS_PARTS + " TEXT, "
            + COL_SSN + " TEXT, "
            + COL_GENDER + " TEXT, "
            + COL_SFID + " TEXT, "
            + COL_LANGUAGE + " TEXT, "
            + COL_CAREGIVER_CODE + " TEXT, "
            + COL_CAREGIVER_EMAIL + " TEXT,"
            + COL_CAREGIVER_BENEFITS_URL + " TEXT,"
            + COL_CAREGIVER_SUPPORT_URL + " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_CAREGIVER_INSTAPAY + " INTEGER, "
            + COL_CAREGIVER_INSTAPAY_CARD + " TEXT, "
            + COL_CAREGIVER_EMERGENCY_PHONE + " TEXT, "
            + COL_CAREGIVER_EMERGENCY_TEXT + " TEXT, "
            + COL_CAREGIVER_INS_TEXT + " TEXT, "
            + COL_CAREGIVER_SOC + " INTEGER, "
            + COL_CAREGIVER_INSTAPAY_WITHHOLD + " REAL, "
            + COL_CAREGIVER_DOC_URL + " TEXT,"
            + COL_CAREGIVER_REFER_URL + " TEXT,"
            + COL_CAREGIVER_APP_LIMITED + " INTEGER,"
            + COL_CAREGIVER_USES_ABSORB + " INTEGER, "
            + COL_CAREGIVER_SHOW_CONNECT + " INTEGER, "
            + COL_CAREGIVER_CONNECT_URL + " TEXT, "
            + COL_CAREGIVER_SHOW_ALICE + " INTEGER, "
            + COL_CAREGIVER_ALICE_URL + " TEXT)";

    /**
     * Visit table. With foreign keys enabled, inserting a visit whose patient_fk or caregiver_fk
     * names no existing person fails, and deleting that person deletes the visit.
     */
    private static final String CREATE_TABLE_VISIT = "CREATE TABLE "
            + TABLE_VISIT + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_VISIT_SCHEDULE_START_TIME + " INTEGER, "
            + COL_VISIT_SCHEDULE_END_TIME + " INTEGER, "
            + COL_VISIT_VISIT_START_TIME + " INTEGER, "
            + COL_VISIT_VISIT_END_TIME + " INTEGER, "
            + COL_VISIT_CONFIRMED + " INTEGER, "
            + COL_VISIT_GPS_IN + " TEXT, "
            + COL_VISIT_GPS_OUT + " TEXT, "
            + COL_VISIT_IN_ADDITIONAL_INFO + " INTEGER, "
            + COL_VISIT_OUT_ADDITIONAL_INFO + " INTEGER, "
            + COL_VISIT_PAY_CODE_ID + " INTEGER, "
            + COL_VISIT_CONTRACT_ID + " INTEGER,"
            + COL_VISIT_SERVICE_CODE_ID + " INTEGER,"
            + COL_VISIT_IS_MISSED_VISIT + " INTEGER, "
            + COL_VISIT_CONFIRM_TYPE_IN + " TEXT,"
            + COL_VISIT_CONFIRM_TYPE_OUT + " TEXT,"
            + COL_VISIT_PATIENT_FK + " INTEGER REFERENCES " + TABLE_PATIENT + "(" + COL_ID + ") ON DELETE CASCADE, "
            + COL_VISIT_CAREGIVER_FK + " INTEGER REFERENCES " + TABLE_CAREGIVER + "(" + COL_ID + ") ON DELETE CASCADE "
            + ")";

    /**
     * The id is an INTEGER PRIMARY KEY that fillReminderValues never sets, so SQLite assigns it on
     * insert. Type and time default to 0 when left out.
     */
    private static final String CREATE_TABLE_REMINDERS = "CREATE TABLE "
            + TABLE_REMINDERS + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_REMINDER_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + COL_REMINDER_TIME + " INTEGER NOT NULL DEFAULT 0, "
            + COL_REMINDER_PATIENT_NAME + " TEXT, "
            + COL_REMINDER_VISIT_ID + " INTEGER )";

    /**
     * Mid-visit GPS table. NULL in any of the value columns stands for the -1 sentinel used by
     * MidGPSRecord.
     */
    private static final String CREATE_TABLE_MIDGPS = "CREATE TABLE "
            + TABLE_MIDGPS + "(" + COL_MIDGPS_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_MIDGPS_LAT + " REAL, "
            + COL_MIDGPS_LON + " REAL, "
            + COL_MIDGPS_DIST + " INTEGER, "
            + COL_MIDGPS_TIME + " INTEGER )";

    /**
     * dc_code and dc_pat_id are NOT NULL. fillDutyCodeValues always puts both, so the only insert
     * failures come from other constraints.
     */
    private static final String CREATE_TABLE_DC = "CREATE TABLE "
            + TABLE_DC + "(" + COL_DC_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_DC_CODE + " INTEGER NOT NULL, "
            + COL_DC_PAT_ID + " INTEGER NOT NULL, "
            + COL_DC_NAME + " TEXT, "
            + COL_DC_REQ + " INTEGER, "
            + COL_DC_DURATION + " TEXT, "
            + COL_DC_FREQUENCY + " TEXT )";

    /**
     * The composite key allows one row per duty code and visit. Only the duty code side has a
     * foreign key, and its cascade removes the row when the duty code is deleted.
     */
    private static final String CREATE_TABLE_DC_VISIT = "CREATE TABLE "
            + TABLE_DC_VISIT + "(" + COL_DC_VISIT_DC_ID + " INTEGER, "
            + COL_DC_VISIT_VISITID + " INTEGER, "
            + COL_DC_VISIT_SELECT + " INTEGER, "
            + COL_DC_VISIT_DATA + " INTEGER, "
            + "PRIMARY KEY (" + COL_DC_VISIT_DC_ID + "," + COL_DC_VISIT_VISITID + "), "
            + "FOREIGN KEY (" + COL_DC_VISIT_DC_ID + ") REFERENCES " + TABLE_DC + "(" + COL_DC_ID + ") ON DELETE CASCADE "
            + ")";

    /**
     * Single-row settings table. onCreate inserts the row, and updateConfig rewrites it with no
     * WHERE clause.
     */
    private static final String CREATE_TABLE_CONFIG = "CREATE TABLE "
            + TABLE_CONFIG + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_CONFIG_GPS_LIMIT + " INTEGER, "
            + COL_CONFIG_LATE_THRESH + " INTEGER, "
            + COL_CONFIG_LATE_SCHED_THRESH + " INTEGER, "
            + COL_CONFIG_MIN_VERSION + " INTEGER, "
            + COL_CONFIG_SPOOF_CHECK + " INTEGER, "
            + COL_CONFIG_AWS_CHECK + " INTEGER, "
            + COL_CONFIG_WEEKS_HISTORY + " INTEGER, "
            + COL_CONFIG_DAYS_HISTORY + " INTEGER, "
            + COL_CONFIG_SPOOF_CONF + " REAL, "
            + COL_CONFIG_AWS_CONF + " REAL, "
            + COL_CONFIG_SPOOF_TIMEOUT + " INTEGER, "
            + COL_CONFIG_AWS_TIMEOUT + " INTEGER, "
            + COL_CONFIG_SCHED_ALLOWED + " INTEGER, "
            + COL_CONFIG_BLOCK_CONFIRM + " INTEGER, "
            + COL_CONFIG_SESSION_UUID + " TEXT, "
            + COL_CONFIG_PHOTO_BUCKET + " TEXT, "
            + COL_CONFIG_TS_BUCKET + " TEXT, "
            + COL_CONFIG_PAY_BUCKET + " TEXT, "
            + COL_CONFIG_AWS_KEY + " TEXT, "
            + COL_CONFIG_AWS_SEC + " TEXT, "
            + COL_CONFIG_TF_URL + " TEXT, "
            + COL_CONFIG_TF_SEC + " TEXT, "
            + COL_CONFIG_AWS_S3_CRED + " TEXT, "
            + COL_CONFIG_AWS_S3_URL + " TEXT, "
            + COL_CONFIG_COUNSELOR_NUMBER + " TEXT, "
            + COL_CONFIG_COUNSELOR_TEXT + " TEXT, "
            + COL_CONFIG_SSO + " TEXT, "
            + COL_CONFIG_NEW_SSO + " TEXT, "
            + COL_CONFIG_CALL_CENTER + " TEXT, "
            + COL_CONFIG_EULA_EN + " TEXT, "
            + COL_CONFIG_EULA_ES + " TEXT, "
            + COL_CONFIG_RESCUE_KEY + " TEXT, "
            + COL_CONFIG_VELTEREN_KEY + " TEXT, "
            + COL_CONFIG_INSTAPAY_BUCKET + " TEXT, "
            + COL_CONFIG_INSTAPAY_EN + " TEXT, "
            + COL_CONFIG_INSTAPAY_ES + " TEXT, "
            + COL_CONFIG_DRURL + " TEXT, "
            + COL_CONFIG_APPREVIEW + " INTEGER, "
            + COL_CONFIG_FACE_LOGIN + " TEXT, "
            + COL_CONFIG_SPOOF_LOGIN + " TEXT)";

    /**
     * Deleting a duty code cascades to its rows here, because the dc id references dutycodes with
     * ON DELETE CASCADE.
     */
    private static final String CREATE_TABLE_DC_SERVICE_CODE = "CREATE TABLE "
            + TABLE_DC_SERVICE_CODE + "(" + COL_DC_SERVICE_PATIENTID + " INTEGER, "
            + COL_DC_SERVICE_SERVICECODE + " INTEGER, "
            + COL_DC_SERVICE_DC_ID + " INTEGER, "
            + "PRIMARY KEY (" + COL_DC_SERVICE_PATIENTID + "," + COL_DC_SERVICE_SERVICECODE + "," + COL_DC_SERVICE_DC_ID + "), "
            + "FOREIGN KEY (" + COL_DC_SERVICE_DC_ID + ") REFERENCES " + TABLE_DC + "(" + COL_DC_ID + ") ON DELETE CASCADE "
            + ")";

    /**
     * Questions form a two-level tree through subq_fk. subq_fk has no foreign key, so deleting a
     * parent leaves its sub-questions in place.
     */
    private static final String CREATE_TABLE_DNQ = "CREATE TABLE "
            + TABLE_DAILY_NOTE_QUESTIONS + "(" + COL_ID + " INTEGER NOT NULL PRIMARY KEY, "
            + COL_DNQ_MAIN_TEXT + " TEXT, "
            + COL_DNQ_TYPE + " INTEGER, "
            + COL_DNQ_OPEN_TEXT + " TEXT, "
            + COL_DNQ_SHOW_OPEN + " INTGEGER, "
            + COL_DNQ_SUBQ_FK + " INTEGER"
            + ")";

    /**
     * One answer per question per visit: the id column holds the question id and forms the primary
     * key together with the visit id.
     */
    private static final String CREATE_TABLE_DNA = "CREATE TABLE "
            + TABLE_DAILY_NOTE_ANSWERS + "(" + COL_ID + " INTEGER NOT NULL, "
            + COL_DNA_ANSWER + " INTEGER, "
            + COL_DNA_ANSWER_TEXT + " TEXT, "
            + COL_DNA_VISIT_ID + " INTEGER NOT NULL, " // every Answer needs to relate to an active Visit ID
            + "PRIMARY KEY (" + COL_ID + "," + COL_DNA_VISIT_ID + ")"
            + ")";


    private static final String CREATE_TABLE_CMD = "CREATE TABLE ";
    /**
     * IF EXISTS lets onUpgrade run even when a table was never created under the older schema.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    private static final String ALTER_TABLE = "ALTER TABLE ";
    private static final String ADD_COLUMN = " ADD COLUMN ";
    /**
     * Its single placeholder is bound to the id as a decimal string by every update and delete
     * that uses it.
     */
    private static final String ID_WHERE_CLAUSE = COL_ID + " = ?";
    // Selects clock-in, clock-out and schedule end check reminders
    private static final String VISIT_REMINDER_WHERE_CLAUSE =
                                    " WHERE " + COL_REMINDER_TYPE + " = " + 42 +
                                    " OR " + COL_REMINDER_TYPE + " = " + 43 +
                                    " OR " + COL_REMINDER_TYPE + " = " + 46;

    /**
     * Opens the fixed database name at DATABASE_VERSION with the default cursor factory; the
     * database is created or upgraded lazily on the first getReadable/WritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no version yet, and again from
     * onUpgrade after all tables are dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Referenced tables are created before the tables that point at them: patient and
        // caregiver before visit, and dutycodes before dcvisit and dcservicecode.
        db.execSQL(CREATE_TABLE_PATIENT);
        db.execSQL(CREATE_TABLE_CAREGIVER);
        db.execSQL(CREATE_TABLE_VISIT);
        db.execSQL(CREATE_TABLE_REMINDERS);
        db.execSQL(CREATE_TABLE_MIDGPS);
        db.execSQL(CREATE_TABLE_DC);
        db.execSQL(CREATE_TABLE_DC_VISIT);
        db.execSQL(CREATE_TABLE_CONFIG);
        db.execSQL(CREATE_TABLE_DC_SERVICE_CODE);
        db.execSQL(CREATE_TABLE_DNQ);
        db.execSQL(CREATE_TABLE_DNA);

        // Seeds the configuration row from a new ConfigInfoFromDB, so getConfig finds a row and
        // updateConfig, which has no WHERE clause, has one to change.
        ConfigInfoFromDB config = new ConfigInfoFromDB();
        // Passes db through instead of calling getWritableDatabase, which SQLiteOpenHelper rejects
        // while onCreate is still running.
        createConfig(db, config);
    }

    /**
     * oldVersion and newVersion are only logged. Every upgrade drops all eleven tables and
     * rebuilds them, so local people, visits, reminders and answers are lost and the config row
     * returns to ConfigInfoFromDB defaults.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "onUpgrade in database, old verion, new version " + oldVersion + ", " + newVersion);
        // dcvisit and visit are dropped before the tables their foreign keys reference.
        db.execSQL(DROP_TABLE + TABLE_DC_VISIT);
        db.execSQL(DROP_TABLE + TABLE_VISIT);
        db.execSQL(DROP_TABLE + TABLE_PATIENT);
        db.execSQL(DROP_TABLE + TABLE_CAREGIVER);
        db.execSQL(DROP_TABLE + TABLE_REMINDERS);
        db.execSQL(DROP_TABLE + TABLE_MIDGPS);
        db.execSQL(DROP_TABLE + TABLE_DC);
        db.execSQL(DROP_TABLE + TABLE_CONFIG);
        db.execSQL(DROP_TABLE + TABLE_DC_SERVICE_CODE);
        db.execSQL(DROP_TABLE + TABLE_DAILY_NOTE_QUESTIONS);
        db.execSQL(DROP_TABLE + TABLE_DAILY_NOTE_ANSWERS);

        // Runs inside the transaction SQLiteOpenHelper opens for the upgrade, so an exception here
        // also rolls back the drops above.
        onCreate(db);
    }

    /**
     * Runs on every open, before onCreate or onUpgrade. SQLite keeps foreign keys off per
     * connection unless enabled, and without this no REFERENCES check or ON DELETE CASCADE in the
     * schema takes effect.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version. The same onCreate and
     * onUpgrade apply to it.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Existence probe for the upsert paths. It uses the caller's open handle and does not close
     * it, because createPerson and createVisit go on to write with that same handle.
     */
    private boolean rowExists(SQLiteDatabase db, String table, long id) {
        String Query = "SELECT " + COL_ID + " FROM " + table + " WHERE " + COL_ID + "=" + id;
        Cursor cursor = db.rawQuery(Query, null);

        // A row count above zero means the id is present. A null cursor is treated as absent.
        boolean exists = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Builds the insert or update values for either person table. Only the common columns plus the
     * columns specific to the given table are included, and fields holding their sentinel are left
     * out.
     */
    private ContentValues fillPersonValues(PersonRecord record, String table) {
        ContentValues values = new ContentValues();

        // The id is always included, so updates rewrite it with the same value and inserts use it
        // as the primary key instead of letting SQLite pick one.
        values.put(COL_ID, record.getId());
        // A field still equal to PersonRecord.NULL_STRING is left out of the values. An update
        // then keeps the stored column, and an insert leaves it NULL.
        if(record.getFirstName() != PersonRecord.NULL_STRING)
            values.put(COL_FIRST_NAME, record.getFirstName());
        if(record.getLastName() != PersonRecord.NULL_STRING)
            values.put(COL_LAST_NAME, record.getLastName());

        if(record.getBirthDate() != PersonRecord.NULL_STRING)
            values.put(COL_BIRTHDATE, record.getBirthDate());
        if(record.getPhone() != PersonRecord.NULL_STRING)
            values.put(COL_PHONE, record.getPhone());
        if(record.getMobilePhone() != PersonRecord.NULL_STRING)
            values.put(COL_MOBILE_PHONE, record.getMobilePhone());
        if(record.getAddress() != PersonRecord.NULL_STRING)
            values.put(COL_ADDRESS, record.getAddress());
        if(record.getAddressPartsString() != PersonRecord.NULL_STRING)
            values.put(COL_ADDRESS_PARTS, record.getAddressPartsString());
        if(record.getSSN() != PersonRecord.NULL_STRING)
            values.put(COL_SSN, record.getSSN());
        if(record.getGender() != PersonRecord.NULL_STRING)
            values.put(COL_GENDER, record.getGender());
        if(record.getSFID() != PersonRecord.NULL_STRING)
            values.put(COL_SFID, record.getSFID());
        if(record.getLanguage() != PersonRecord.NULL_STRING)
            values.put(COL_LANGUAGE, record.getLanguage());

        // Null coordinates are omitted in the same way, so an update never clears a stored
        // latitude or longitude.
        if(record.getLatitude() != null)
            values.put(COL_LATITUDE, record.getLatitude());

        if(record.getLongitude() != null)
            values.put(COL_LONGITUDE, record.getLongitude());

        // table is compared with ==. This matches because createPerson and updatePerson receive
        // the TABLE_CAREGIVER and TABLE_PATIENT constants directly from the public wrappers.
        if(table == TABLE_CAREGIVER ) {
            // -1 is the caregiver-code sentinel. Any other value, including 0, is stored.
            if (record.getCaregiverCode() != -1)
                values.put(COL_CAREGIVER_CODE, record.getCaregiverCode());
            if (record.getEmail() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_EMAIL, record.getEmail());

            if (record.getBenefitsURL() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_BENEFITS_URL, record.getBenefitsURL());

            if (record.getSupportURL() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_SUPPORT_URL, record.getSupportURL());

            // Instapay fields carry no sentinel and are written on every caregiver save.
            values.put(COL_CAREGIVER_INSTAPAY, record.getmInstapay());
            values.put(COL_CAREGIVER_INSTAPAY_CARD, record.getmInstapayCard());

            if (record.getEmergencyText() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_EMERGENCY_TEXT, record.getEmergencyText());

            if (record.getEmergencyPhone() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_EMERGENCY_PHONE, record.getEmergencyPhone());

            if (record.getInsuranceText() != PersonRecord.NULL_STRING)
                values.put(COL_CAREGIVER_INS_TEXT, record.getInsuranceText());

            // Booleans are flattened to 1 or 0 so the "> 0" checks in fillPersonRecord read them
            // back.
            values.put(COL_CAREGIVER_SOC, record.isSOCMode() ? 1 : 0);

            // These URL fields use plain null rather than NULL_STRING as the sentinel meaning
            // leave unchanged.
            if(record.getDocURL() != null)
                values.put(COL_CAREGIVER_DOC_URL, record.getDocURL());
            if(record.getReferURL() != null)
                values.put(COL_CAREGIVER_REFER_URL, record.getReferURL());

            if(record.getInstapayWithhold() != null)
                values.put(COL_CAREGIVER_INSTAPAY_WITHHOLD, record.getInstapayWithhold());

            values.put(COL_CAREGIVER_APP_LIMITED, record.isAppLimited() ? 1 : 0);

            // The Absorb, Connect and Alice flags are always written. Their URLs are skipped when
            // null.
            values.put(COL_CAREGIVER_USES_ABSORB, record.getUsesAbsorb());
            values.put(COL_CAREGIVER_SHOW_CONNECT, record.getShowConnect());

            if(record.getConnectUrl() != null)
                values.put(COL_CAREGIVER_CONNECT_URL, record.getConnectUrl());

            values.put(COL_CAREGIVER_SHOW_ALICE, record.getShowAlice());

            if( record.getAliceUrl() != null)
                values.put(COL_CAREGIVER_ALICE_URL, record.getAliceUrl());

        }

        // Patient-only columns. On an update, the two flags below are the only patient fields that
        // are always overwritten.
        if(table == TABLE_PATIENT) {
            if(record.getCoordEmail() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_COORD_EMAIL, record.getCoordEmail());

            if(record.getPatientAdmissionID() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_ADMISSION_ID, record.getPatientAdmissionID());

            if(record.getCoordinatorName() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_COORD_NAME, record.getCoordinatorName());

            if(record.getCoordPhone() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_COORD_PHONE, record.getCoordPhone());

            if (record.getInsuranceName() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_INS_NAME, record.getInsuranceName());

            if (record.getInsurancePhone() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_INS_PHONE, record.getInsurancePhone());

            if (record.getLRIString() != PersonRecord.NULL_STRING)
                values.put(COL_PATIENT_LRIS, record.getLRIString());

            // Always written as 1 or 0, so each patient update resets both flags to whatever the
            // record currently holds.
            values.put(COL_PATIENT_LRI_NEEDED, record.isLRINeeded() ? 1 : 0);
            values.put(COL_PATIENT_RPM_NEEDED, record.isRpmNeeded() ? 1 : 0);

        }
        return values;
    }

    /**
     * Reads one row from either person table into a PersonRecord. Columns missing from the cursor
     * or holding NULL leave the record's field at its default, except the two boolean flags that
     * default to false.
     */
    private PersonRecord fillPersonRecord(Cursor c) {
        PersonRecord record = new PersonRecord();

        // Fill the common info first
        record.setId(c.getLong(c.getColumnIndex(COL_ID)));
        if (!c.isNull(c.getColumnIndex(COL_FIRST_NAME)))
            record.setFirstName(c.getString(c.getColumnIndex(COL_FIRST_NAME)));

        if (!c.isNull(c.getColumnIndex(COL_LAST_NAME)))
            record.setLastName(c.getString(c.getColumnIndex(COL_LAST_NAME)));

        if (!c.isNull((c.getColumnIndex(COL_BIRTHDATE))))
            record.setBirthDate(c.getString(c.getColumnIndex(COL_BIRTHDATE)));

        if (!c.isNull(c.getColumnIndex(COL_PHONE)))
            record.setPhone(c.getString(c.getColumnIndex(COL_PHONE)));

        if (!c.isNull(c.getColumnIndex(COL_MOBILE_PHONE)))
            record.setMobilePhone(c.getString(c.getColumnIndex(COL_MOBILE_PHONE)));

        // getColumnIndex returns -1 when the cursor lacks the column. The column >= 0 guard lets
        // one reader serve both tables even though each lacks the other's specific columns.
        int column = c.getColumnIndex(COL_ADDRESS);
        if (column >= 0 && !c.isNull(column))
            record.setAddress(c.getString(column));

        column = c.getColumnIndex(COL_ADDRESS_PARTS);
        if (column >= 0 && !c.isNull(column))
            record.setAddressParts(c.getString(column));

        column = c.getColumnIndex(COL_SSN);
        if (column >= 0 && !c.isNull(column))
            record.setSSN(c.getString(column));

        column = c.getColumnIndex(COL_GENDER);
        if (column >= 0 && !c.isNull(column))
            record.setGender(c.getString(column));

        column = c.getColumnIndex(COL_SFID);
        if (column >= 0 && !c.isNull(column))
            record.setSFID(c.getString(column));

        column = c.getColumnIndex(COL_LANGUAGE);
        if (column >= 0 && !c.isNull(column))
            record.setLanguage(c.getString(column));

        // Read with getLong even though the column is TEXT. SQLite converts the stored digits back
        // to a number.
        column = c.getColumnIndex(COL_CAREGIVER_CODE);
        if (column >= 0 && !c.isNull(column))
            record.setCaregiverCode(c.getLong(column));

        column = c.getColumnIndex(COL_CAREGIVER_EMAIL);
        if (column >= 0 && !c.isNull(column))
            record.setEmail(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_COORD_EMAIL);
        if (column >= 0 && !c.isNull(column))
            record.setCoordinatorEmail(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_COORD_PHONE);
        if (column >= 0 && !c.isNull(column))
            record.setCoordinatorPhone(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_COORD_NAME);
        if (column >= 0 && !c.isNull(column))
            record.setCoordinatorName(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_INS_PHONE);
        if (column >= 0 && !c.isNull(column))
            record.setInsurancePhone(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_INS_NAME);
        if (column >= 0 && !c.isNull(column))
            record.setInsuranceName(c.getString(column));

        column = c.getColumnIndex(COL_PATIENT_LRI_NEEDED);
        if (column >= 0 && !c.isNull(column))
            record.setLRINeeded(c.getInt(column));

        column = c.getColumnIndex(COL_PATIENT_LRIS);
        if (column >= 0 && !c.isNull(column))
            record.setLRIs(c.getString(column));

        // Any positive stored value means RPM is needed. Zero or negative means not needed.
        column = c.getColumnIndex(COL_PATIENT_RPM_NEEDED);
        if (column >= 0 && !c.isNull(column))
            record.setRPMNeeded(c.getInt(column) > 0 );

        column = c.getColumnIndex(COL_CAREGIVER_USES_ABSORB);
        if (column >= 0 && !c.isNull(column))
            record.setUsesAbsorb(c.getInt(column));

        column = c.getColumnIndex(COL_CAREGIVER_SHOW_CONNECT);
        if (column >= 0 && !c.isNull(column))
            record.setShowConnect(c.getInt(column));

        column = c.getColumnIndex(COL_CAREGIVER_CONNECT_URL);
        if (column >= 0 && !c.isNull(column))
            record.setConnectUrl(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_SHOW_ALICE);
        if (column >= 0 && !c.isNull(column))
            record.setShowAlice(c.getInt(column));

        column = c.getColumnIndex(COL_CAREGIVER_ALICE_URL);
        if (column >= 0 && !c.isNull(column))
            record.setAliceUrl(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_BENEFITS_URL);
        if (column >= 0 && !c.isNull(column))
            record.setBenefitsURL(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_SUPPORT_URL);
        if (column >= 0 && !c.isNull(column))
            record.setSupportURL(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_INSTAPAY);
        if (column >= 0 && !c.isNull(column))
            record.setInstapay(c.getInt(column));

        column = c.getColumnIndex(COL_CAREGIVER_INSTAPAY_CARD);
        if (column >= 0 && !c.isNull(column))
            record.setInstapayCard(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_EMERGENCY_PHONE);
        if (column >= 0 && !c.isNull(column))
            record.setEmergencyPhone(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_EMERGENCY_TEXT);
        if (column >= 0 && !c.isNull(column))
            record.setEmergencyText(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_INS_TEXT);
        if (column >= 0 && !c.isNull(column))
            record.setInsuranceText(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_INSTAPAY_WITHHOLD);
        if (column >= 0 && !c.isNull(column))
            record.setInstapayWithhold(c.getDouble(column));

        // Patient rows have no soc_mode column, so they always come back with SOC false. A NULL in
        // the caregiver table gives false as well.
        column = c.getColumnIndex(COL_CAREGIVER_SOC);
        if (column >= 0 && !c.isNull(column))
            record.setSOC(c.getInt(column) > 0);
        else
            record.setSOC(false);

        column = c.getColumnIndex(COL_CAREGIVER_DOC_URL);
        if (column >= 0 && !c.isNull(column))
            record.setDocURL(c.getString(column));

        column = c.getColumnIndex(COL_CAREGIVER_REFER_URL);
        if (column >= 0 && !c.isNull(column))
            record.setReferURL(c.getString(column));

        // Same fallback as SOC: a missing column or a NULL reads as not limited.
        column = c.getColumnIndex(COL_CAREGIVER_APP_LIMITED);
        if (column >= 0 && !c.isNull(column))
            record.setAppLimited(c.getInt(column) > 0);
        else
            record.setAppLimited(false);

        column = c.getColumnIndex(COL_LATITUDE);
        if (column >= 0 && !c.isNull(column))
            record.setLatitude(c.getDouble(column));

        column = c.getColumnIndex(COL_LONGITUDE);
        if (column >= 0 && !c.isNull(column))
            record.setLongitude(c.getDouble(column));

        column = c.getColumnIndex(COL_PATIENT_ADMISSION_ID);
        if (column >= 0 && !c.isNull(column))
            record.setPatientAdmissionID(c.getString(column));

        return record;
    }

    /**
     * Upsert keyed on the record id. It returns the id after an update that changed a row, -1 when
     * the update changed nothing, and otherwise the insert's row id. That row id equals the record
     * id because id is the INTEGER PRIMARY KEY, or it is -1 if the insert failed.
     */
    private long createPerson(PersonRecord record, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillPersonValues(record, table);

        long rowId;
        // The update branch keeps any stored column whose field is still at its sentinel, because
        // fillPersonValues leaves such fields out.
        if (rowExists(db, table, record.getId())) {
            int rowsUpdated = db.update(table, values, ID_WHERE_CLAUSE, new String[]{Long.toString(record.getId())});
            db.close();
            rowId = (rowsUpdated > 0) ? record.getId() : -1;
        } else {
            rowId = db.insert(table, null, values);
            db.close();
        }
        return rowId;
    }

    /**
     * Returns null when no row has the id. Otherwise it fills the record from the first row; id is
     * the primary key, so at most one row matches.
     */
    private PersonRecord getPerson(long id, String table) {
        PersonRecord record = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + table + " WHERE id=" + id;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                record = fillPersonRecord(c);
            }
            c.close();
        }
        db.close();
        return record;
    }

    /**
     * where is appended verbatim, so it must start with a space and the WHERE keyword, as
     * getAllPatientsForCaregiver's clause does. Passing null returns every row.
     */
    private List<PersonRecord> getAllPersons(String table, String where) {
        List<PersonRecord> persons = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + table;
        if(where != null)
            selectQuery += where;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    persons.add(fillPersonRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return persons;
    }

    /**
     * Unlike createPerson, this never inserts: it returns false when no row has the record's id.
     */
    private boolean updatePerson(PersonRecord record, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillPersonValues(record, table);

        int rowsUpdated = db.update(table, values, ID_WHERE_CLAUSE, new String[]{Long.toString(record.getId())});
        db.close();
        return (rowsUpdated > 0);
    }

    /**
     * With foreign keys on, deleting a patient or caregiver row also deletes every visit that
     * references it.
     */
    private boolean deletePerson(long id, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(table, ID_WHERE_CLAUSE, new String[]{Long.toString(id)});
        db.close();
        return (rowsDeleted > 0);

    }

    /**
     * Returns false both for a failed delete and for a table that was already empty, since only
     * the deleted-row count is checked.
     */
    private boolean deleteAllPersons(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(table, null, null);
        db.close();
        return (rowsDeleted > 0);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //  Patient CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    public long createPatient(PersonRecord record) {
        // Upsert into the patient table. Returns -1 on failure, as described for createPerson.
        return createPerson(record, TABLE_PATIENT);
    }

    public PersonRecord getPatient(long id) {
        return getPerson(id, TABLE_PATIENT);
    }

    public List<PersonRecord> getAllPatients() {
        return getAllPersons(TABLE_PATIENT, null);
    }

    /**
     * Patients appear once each even with many visits, because the IN subquery only tests
     * membership. Patients with no visit for this caregiver are left out.
     */
    public List<PersonRecord> getAllPatientsForCaregiver(long caregiverId) {
        String where = " WHERE " + COL_ID + " IN (SELECT " + COL_VISIT_PATIENT_FK + " FROM " + TABLE_VISIT +
                            " WHERE " + COL_VISIT_CAREGIVER_FK + " = " + caregiverId + ")";
        return getAllPersons(TABLE_PATIENT, where);
    }

    /**
     * Ids only, read from column 0 in table order. An empty table gives an empty list, not null.
     */
    public List<Long> getAllPatientIDs() {
        List<Long> patients = new ArrayList<>();

        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_PATIENT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    patients.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return patients;
    }

    public boolean updatePatient(PersonRecord record) {
        return updatePerson(record, TABLE_PATIENT);
    }

    public boolean deletePatient(long id) {
        return deletePerson(id, TABLE_PATIENT);
    }

    /**
     * Cascades through visit.patient_fk, so every visit linked to any patient is removed as well.
     * Visits with a NULL patient_fk remain.
     */
    public boolean deleteAllPatients() {
        return deleteAllPersons(TABLE_PATIENT);
    }
    //////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  Caregiver CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    public long createCaregiver(PersonRecord record) {
        return createPerson(record, TABLE_CAREGIVER);
    }

    /**
     * Returns -1 for a null code without opening the database, and also when no caregiver has the
     * code. If several share it, the first row SQLite returns wins.
     */
    public long getCaregiverIdForCode(String code) {
        long id = -1;
        if(code == null)
            return id;
        SQLiteDatabase db = this.getReadableDatabase();
        // The code is bound as a string, which matches the TEXT-affinity column even though
        // numbers are stored there.
        String Query = "SELECT " + COL_ID + " FROM " + TABLE_CAREGIVER + " WHERE " + COL_CAREGIVER_CODE + "=?";
        Cursor cursor = db.rawQuery(Query, new String[]{code});
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        db.close();
        return id;
    }

    /**
     * Same test as rowExists, but it opens and closes its own handle so outside callers can use
     * it.
     */
    public boolean doesCaregiverExist(long id) {
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT " + COL_ID + " FROM " + TABLE_CAREGIVER + " WHERE " + COL_ID + "=" + id;
        Cursor cursor = db.rawQuery(Query, null);
        if(cursor != null) {
            if(cursor.getCount() > 0)
                exists = true;
            cursor.close();
        }
        db.close();
        return exists;
    }

    public PersonRecord getCaregiver(long id) {
        return getPerson(id, TABLE_CAREGIVER);
    }

    public List<PersonRecord> getAllCaregivers() {
        return getAllPersons(TABLE_CAREGIVER, null);
    }

    public boolean updateCaregiver(PersonRecord record) {
        return updatePerson(record, TABLE_CAREGIVER);
    }

    /**
     * A negative code skips the update and returns false. The database is still opened and closed.
     */
    public boolean updateCaregiverCode(long caregiverId, long caregiverCode) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsUpdated = 0;
        if(caregiverCode >= 0) {
            values.put(COL_CAREGIVER_CODE, caregiverCode);
            rowsUpdated = db.update(TABLE_CAREGIVER, values, ID_WHERE_CLAUSE, new String[]{Long.toString(caregiverId)});
        }

        db.close();
        return (rowsUpdated > 0);
    }

    /**
     * Cascades to the caregiver's visits through visit.caregiver_fk.
     */
    public boolean deleteCaregiver(long id) {
        return deletePerson(id, TABLE_CAREGIVER);
    }
    //////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////
    //
    //  Visit CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillVisitValues(VisitRecord record) {
        // Unlike fillPersonValues, every visit column is always present. Sentinels (-1 for
        // numbers, null for strings) become SQL NULL, so an update overwrites the whole row.
        ContentValues values = new ContentValues();

        values.put(COL_ID, record.getId());

        // -1 means no scheduled start. It is stored as NULL so range queries skip the visit and
        // fillVisitRecord turns it back into -1.
        if (record.getScheduleStartTime() == -1)
            values.putNull(COL_VISIT_SCHEDULE_START_TIME);
        else
            values.put(COL_VISIT_SCHEDULE_START_TIME, record.getScheduleStartTime());

        if (record.getScheduleEndTime() == -1)
            values.putNull(COL_VISIT_SCHEDULE_END_TIME);
        else
            values.put(COL_VISIT_SCHEDULE_END_TIME, record.getScheduleEndTime());

        if (record.getVisitStartTime() == -1)
            values.putNull(COL_VISIT_VISIT_START_TIME);
        else
            values.put(COL_VISIT_VISIT_START_TIME, record.getVisitStartTime());

        if (record.getVisitEndTime() == -1)
            values.putNull(COL_VISIT_VISIT_END_TIME);
        else
            values.put(COL_VISIT_VISIT_END_TIME, record.getVisitEndTime());

        // Written as 0 or 1, never NULL, so the "<= 0" unconfirmed filters below do not miss rows
        // written here.
        if(record.isConfirmed())
            values.put(COL_VISIT_CONFIRMED, 1);
        else
            values.put(COL_VISIT_CONFIRMED, 0);

        // A null GPS string is stored as NULL. fillVisitRecord reads it back as
        // VisitRecord.NULL_STRING, not as null.
        if (record.getClockInGPS() == null)
            values.putNull(COL_VISIT_GPS_IN);
        else
            values.put(COL_VISIT_GPS_IN, record.getClockInGPS());

        if (record.getClockOutGPS() == null)
            values.putNull(COL_VISIT_GPS_OUT);
        else
            values.put(COL_VISIT_GPS_OUT, record.getClockOutGPS());

        if (record.getClockOutAdditionalData() == -1)
            values.putNull(COL_VISIT_OUT_ADDITIONAL_INFO);
        else
            values.put(COL_VISIT_OUT_ADDITIONAL_INFO, record.getClockOutAdditionalData());

        if (record.getClockInAdditionalData() == -1)
            values.putNull(COL_VISIT_IN_ADDITIONAL_INFO);
        else
            values.put(COL_VISIT_IN_ADDITIONAL_INFO, record.getClockInAdditionalData());

        if (record.getPayCodeID() == -1)
            values.putNull(COL_VISIT_PAY_CODE_ID);
        else
            values.put(COL_VISIT_PAY_CODE_ID, record.getPayCodeID());

        if (record.getContractID() == -1)
            values.putNull(COL_VISIT_CONTRACT_ID);
        else
            values.put(COL_VISIT_CONTRACT_ID, record.getContractID());

        if (record.getServiceCodeID() == -1)
            values.putNull(COL_VISIT_SERVICE_CODE_ID);
        else
            values.put(COL_VISIT_SERVICE_CODE_ID, record.getServiceCodeID());

        // Stored as 0 or 1, so every update rewrites the missed flag.
        values.put(COL_VISIT_IS_MISSED_VISIT, record.isMissedVisit() ? 1 : 0);

        if (record.getConfirmationTypeIn() == null)
            values.putNull(COL_VISIT_CONFIRM_TYPE_IN);
        else
            values.put(COL_VISIT_CONFIRM_TYPE_IN, record.getConfirmationTypeIn());

        if (record.getConfirmationTypeOut() == null)
            values.putNull(COL_VISIT_CONFIRM_TYPE_OUT);
        else
            values.put(COL_VISIT_CONFIRM_TYPE_OUT, record.getConfirmationTypeOut());

        // -1 becomes NULL, which the foreign key allows. Any other value must be an existing
        // patient id, or the write fails.
        if (record.getPatientId() == -1)
            values.putNull(COL_VISIT_PATIENT_FK);
        else
            values.put(COL_VISIT_PATIENT_FK, record.getPatientId());

        if (record.getCaregiverId() == -1)
            values.putNull(COL_VISIT_CAREGIVER_FK);
        else
            values.put(COL_VISIT_CAREGIVER_FK, record.getCaregiverId());

        return values;
    }

    /**
     * Upsert keyed on the visit id, with the same return rules as createPerson. The update branch
     * overwrites every column because fillVisitValues includes all of them.
     */
    public long createVisit(VisitRecord record) {
        long rowId;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillVisitValues(record);

        if (rowExists(db, TABLE_VISIT, record.getId())) {
            int rowsUpdated = db.update(TABLE_VISIT, values, ID_WHERE_CLAUSE, new String[]{Long.toString(record.getId())});
            db.close();
            rowId = (rowsUpdated > 0) ? record.getId() : -1;
        } else {
            rowId = db.insert(TABLE_VISIT, null, values);
            db.close();
        }
        return rowId;
    }

    /**
     * Reverses fillVisitValues: NULL numbers become -1, NULL strings become
     * VisitRecord.NULL_STRING, and NULL flags become false. Columns are read unguarded, so the
     * cursor must come from a SELECT * on the visit table.
     */
    private VisitRecord fillVisitRecord(Cursor c) {
        VisitRecord record = new VisitRecord();

        record.setId(c.getLong(c.getColumnIndex(COL_ID)));

        int index = c.getColumnIndex(COL_VISIT_SCHEDULE_START_TIME);
        if (c.isNull(index))
            record.setScheduleStartTime(-1);
        else
            record.setScheduleStartTime(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_SCHEDULE_END_TIME);
        if (c.isNull(index))
            record.setScheduleEndTime(-1);
        else
            record.setScheduleEndTime(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_VISIT_START_TIME);
        if (c.isNull(index))
            record.setVisitStartTime(-1);
        else
            record.setVisitStartTime(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_VISIT_END_TIME);
        if (c.isNull(index))
            record.setVisitEndTime(-1);
        else
            record.setVisitEndTime(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_CONFIRMED);
        if (c.isNull(index))
            record.setConfirmed(false);
        else
            record.setConfirmed(c.getInt(index) > 0);

        // NULL GPS is mapped to NULL_STRING rather than null, so a stored-then-read record does
        // not come back with the null that fillVisitValues accepted.
        index = c.getColumnIndex(COL_VISIT_GPS_IN);
        if (c.isNull(index))
            record.setClockInGPS(VisitRecord.NULL_STRING);
        else
            record.setClockInGPS(c.getString(index));

        index = c.getColumnIndex(COL_VISIT_GPS_OUT);
        if (c.isNull(index))
            record.setClockOutGPS(VisitRecord.NULL_STRING);
        else
            record.setClockOutGPS(c.getString(index));

        index = c.getColumnIndex(COL_VISIT_IN_ADDITIONAL_INFO);
        if (c.isNull(index))
            record.setClockInAdditionalData(-1);
        else
            record.setClockInAdditionalData(c.getInt(index));

        index = c.getColumnIndex(COL_VISIT_OUT_ADDITIONAL_INFO);
        if (c.isNull(index))
            record.setClockOutAdditionalData(-1);
        else
            record.setClockOutAdditionalData(c.getInt(index));

        index = c.getColumnIndex(COL_VISIT_PAY_CODE_ID);
        if (c.isNull(index))
            record.setPayCodeID(-1);
        else
            record.setPayCodeID(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_CONTRACT_ID);
        if (c.isNull(index))
            record.setContractID(-1);
        else
            record.setContractID(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_SERVICE_CODE_ID);
        if (c.isNull(index))
            record.setServiceCodeID(-1);
        else
            record.setServiceCodeID(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_IS_MISSED_VISIT);
        if (c.isNull(index))
            record.setMissedVisitFlag(false);
        else
            record.setMissedVisitFlag(c.getInt(index) > 0);

        index = c.getColumnIndex(COL_VISIT_CONFIRM_TYPE_IN);
        if (c.isNull(index))
            record.setConfirmationTypeIn(VisitRecord.NULL_STRING);
        else
            record.setConfirmationTypeIn(c.getString(index));

        index = c.getColumnIndex(COL_VISIT_CONFIRM_TYPE_OUT);
        if (c.isNull(index))
            record.setConfirmationTypeOut(VisitRecord.NULL_STRING);
        else
            record.setConfirmationTypeOut(c.getString(index));

        index = c.getColumnIndex(COL_VISIT_PATIENT_FK);
        if (c.isNull(index))
            record.setPatientId(-1);
        else
            record.setPatientId(c.getLong(index));

        index = c.getColumnIndex(COL_VISIT_CAREGIVER_FK);
        if (c.isNull(index))
            record.setCaregiverId(-1);
        else
            record.setCaregiverId(c.getLong(index));

        return record;
    }

    /**
     * Returns null when the id is absent. The primary key guarantees at most one row.
     */
    public VisitRecord getVisitRecord(long id) {
        VisitRecord record = null;

        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                record = fillVisitRecord(c);
            }
            c.close();
        }
        db.close();

        return record;
    }

    /**
     * Shared runner for the visit queries below. Each caller passes a SELECT * statement, because
     * fillVisitRecord looks up every visit column by name.
     */
    private List<VisitRecord> getVisits(String selectQuery) {
        List<VisitRecord> visits = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    visits.add(fillVisitRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return visits;
    }

    /**
     * BETWEEN includes both ends. With startTime 1000 and endTime 2000, visits scheduled to start
     * at exactly 1000 or 2000 are both returned, in start order.
     */
    public List<VisitRecord> getVisitsInRange(long caregiverId, long patientId, long startTime, long endTime) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * The window runs from midnight DaysOfVisitHistory days ago up to the moment of the call, and
     * is matched on scheduled end. With a value of 7, a visit scheduled to end later today is
     * excluded, and one that ended at noon six days ago is included.
     */
    private String whereClauseForDN(long caregiverId, long patientId, boolean forVisitPopUp) {
        Calendar startCal = SSSDateUtils.startOfToday();
        startCal.add(Calendar.DAY_OF_YEAR, -1 * MyApplication.DaysOfVisitHistory);
        Calendar endCal = Calendar.getInstance();

        // The pop-up variant also requires the visit to be unconfirmed, which narrows the same
        // window to visits still awaiting confirmation.
        if(forVisitPopUp) {
            return " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                    " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                    " AND " + COL_VISIT_CONFIRMED + "<=0" +
                    " AND " + COL_VISIT_SCHEDULE_END_TIME + " BETWEEN " + startCal.getTimeInMillis() + " AND " + endCal.getTimeInMillis();
        }

        return " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_END_TIME + " BETWEEN " + startCal.getTimeInMillis() + " AND " + endCal.getTimeInMillis();
    }

    /**
     * Every visit of the pair in the history window, confirmed or not, ordered by scheduled start.
     */
    public List<VisitRecord> getDailyNotesVisits(long caregiverId, long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + whereClauseForDN(caregiverId, patientId, false)
                + " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * The same window limited to unconfirmed visits. deleteInactiveAnswers uses this set to decide
     * which answers to keep.
     */
    public List<VisitRecord> getDailyNotesVisitsForPopUp(long caregiverId, long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + whereClauseForDN(caregiverId, patientId, true)
                + " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * Collects column 0 of every row, so callers select only the id column.
     */
    private List<Long> getVisitIds(String selectQuery) {
        List<Long> visits = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    visits.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return visits;
    }

    public List<Long> getVisitIDsInRange(long caregiverId, long patientId, long startTime, long endTime) {
        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisitIds(selectQuery);
    }

    /**
     * Same range and ordering as getVisitIDsInRange, but across all of the caregiver's patients.
     */
    public List<Long> getVisitIDsForCaregiver(long caregiverId, long startTime, long endTime) {
        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_VISIT + " WHERE " +
                COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisitIds(selectQuery);
    }

    public List<Long> getVisitIDsForPatient(long patientId, long startTime, long endTime) {
        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_VISIT + " WHERE " +
                                COL_VISIT_PATIENT_FK + "=" + patientId +
                                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime +
                                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisitIds(selectQuery);
    }

    /**
     * Starts at the beginning of the current week, not at the present moment, so visits earlier
     * this week are included. A patientId of -1 drops the patient filter.
     */
    public List<VisitRecord> getUpcomingVisits(long caregiverId, long patientId) {
        long startTime = SSSDateUtils.getStartOfWeek();

        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " +
                COL_VISIT_CAREGIVER_FK + "=" + caregiverId;

        if(patientId != -1)
            selectQuery += " AND " + COL_VISIT_PATIENT_FK + "=" + patientId;

        selectQuery += " AND " + COL_VISIT_SCHEDULE_START_TIME + " >=  " + startTime
                + " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * Confirmed visits of every caregiver and patient, with no time limit and no ORDER BY.
     */
    public List<VisitRecord> getConfirmedVisits() {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_CONFIRMED + "> 0";
        return getVisits(selectQuery);
    }

    public List<VisitRecord> getConfirmedVisitsForPatient(long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " +
                                COL_VISIT_PATIENT_FK + " = " + patientId +
                                " AND " + COL_VISIT_CONFIRMED + "> 0";
        return getVisits(selectQuery);
    }

    /**
     * Matches on scheduled start within today. A visit from 22:00 yesterday to 06:00 today is
     * absent here but present in getClockOutVisits.
     */
    public List<VisitRecord> getClockInVisits(long caregiverId, long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + SSSDateUtils.startOfToday().getTimeInMillis() +
                " AND " + SSSDateUtils.endOfToday().getTimeInMillis() +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * Matches on scheduled end within today, so overnight visits that started yesterday are
     * included. Results are still ordered by start.
     */
    public List<VisitRecord> getClockOutVisits(long caregiverId, long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_END_TIME + " BETWEEN " + SSSDateUtils.startOfToday().getTimeInMillis() +
                " AND " + SSSDateUtils.endOfToday().getTimeInMillis() +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * Future visits not yet clocked in, from now until the bound SSSDateUtils.getFutureEndOfWeek
     * computes from intervalInMS.
     */
    public List<VisitRecord> getVisitsForChangeSchedule(long caregiverId, long patientId, int intervalInMS) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_VISIT_START_TIME + " IS NULL" +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + Calendar.getInstance().getTimeInMillis() +
                " AND " + SSSDateUtils.getFutureEndOfWeek(intervalInMS) +
                " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME;

        return getVisits(selectQuery);
    }

    /**
     * Returns any one of the patient's visits that has both a positive contract id and a positive
     * service code id, or null. With no ORDER BY, which one comes first is up to SQLite.
     */
    public VisitRecord getAnyVisitForAddNewVisit(long patientId) {
        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE "
                + COL_VISIT_PATIENT_FK + "=" + patientId
                + " AND " + COL_VISIT_CONTRACT_ID + " > 0"
                + " AND " + COL_VISIT_SERVICE_CODE_ID + " > 0";

        VisitRecord record = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                record = fillVisitRecord(c);
            }
            c.close();
        }
        db.close();

        return record;
    }

    /**
     * Counts unconfirmed visits scheduled before a cutoff. The cutoff is now when the current
     * week's last visit has finished, otherwise the start of this week, so the unfinished current
     * week is left out.
     */
    public int getUnconfirmVisitCount(long caregiverId, long patientId) {
        List<VisitRecord> visits = new ArrayList<>();
        // Start calendar instance set to start of today
        Calendar startCal = SSSDateUtils.startOfToday();
        // Example: if the week's last visit ended at 09:00 and it is now 10:30, the week is
        // complete and the cutoff is 10:30. At 09:30 the cutoff falls back to the start of the
        // week.
        if(isCurrentWorkWeekComplete(caregiverId, patientId)) {
            startCal = Calendar.getInstance();
        } else {
            startCal.setTimeInMillis(SSSDateUtils.getStartOfWeek());
        }

        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_VISIT + " WHERE ";
        // A patientId of -1 counts across all of the caregiver's patients.
        if(patientId != -1)
            selectQuery += COL_VISIT_PATIENT_FK + "=" + patientId + " AND ";

        // Visits with a NULL scheduled start fail the "<" comparison and are never counted.
        selectQuery += COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " < " + startCal.getTimeInMillis() +
                " AND " + COL_VISIT_CONFIRMED + " <= 0";

        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Returns the visits that getUnconfirmVisitCount counts, using the same cutoff rule and
     * patient filter.
     */
    public List<VisitRecord> getUnconfirmedVisitRecords(long caregiverId, long patientId) {
        // Start calendar instance set to start of today
        Calendar startCal = SSSDateUtils.startOfToday();
        if(isCurrentWorkWeekComplete(caregiverId, patientId)) {
            startCal = Calendar.getInstance();
        } else {
            startCal.setTimeInMillis(SSSDateUtils.getStartOfWeek());
        }

        String selectQuery = "SELECT * FROM " + TABLE_VISIT + " WHERE ";
        if(patientId != -1)
            selectQuery += COL_VISIT_PATIENT_FK + "=" + patientId + " AND ";

        selectQuery += COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                " AND " + COL_VISIT_SCHEDULE_START_TIME + " < " + startCal.getTimeInMillis() +
                " AND " + COL_VISIT_CONFIRMED + " <= 0";

        return getVisits(selectQuery);
    }

    /**
     * Groups every visit by pay code, orders the groups by how often each occurs, and returns the
     * code of the largest group, or -1 when the table is empty. COUNT ignores NULL, so a NULL
     * pay-code group counts 0 and sorts last.
     */
    public long getMostCommonPaycode(long caregiverId, long patientId) {
        long payCode = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + COL_VISIT_PAY_CODE_ID + ", COUNT(" + COL_VISIT_PAY_CODE_ID + ") AS CNT FROM " + TABLE_VISIT +
                                " GROUP BY " + COL_VISIT_PAY_CODE_ID + " ORDER BY CNT DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                payCode = c.getInt(0);
            }
            c.close();
        }
        db.close();

        return payCode;
    }

    /**
     * Distinct pay codes of the pair. The time filter applies only when both bounds are positive,
     * so passing 0 for either returns codes across all dates.
     */
    public List<Long> getUniquePayCodeIDs(long caregiverId, long patientId, long startTime, long endTime) {
        List<Long> codes = new ArrayList<>();

        String selectQuery = "SELECT DISTINCT " + COL_VISIT_PAY_CODE_ID + " FROM " + TABLE_VISIT + " WHERE "
                            + COL_VISIT_PATIENT_FK + "=" + patientId + " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId;

        if(startTime > 0 && endTime > 0)
            selectQuery += " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    codes.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return codes;
    }

    /**
     * Maps every visit whose scheduled start lies in the inclusive range to its missed flag,
     * across all caregivers and patients.
     */
    public Map<Long, Boolean> getMissedVisitForRange(long startTime, long endTime) {
        Map<Long, Boolean> map = new HashMap<>();
        String selectQuery = "SELECT " + COL_ID + "," + COL_VISIT_IS_MISSED_VISIT + " FROM " + TABLE_VISIT +
                                " WHERE " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime + " AND " + endTime;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    Long id = c.getLong(0);
                    boolean isMissed = (c.getInt(1) > 0);
                    map.put(id, isMissed);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return map;
    }

    /**
     * Decides whether the current week is finished: it takes the latest-starting visit of this
     * week and checks whether its scheduled end plus one hour has passed.
     */
    private boolean isCurrentWorkWeekComplete(long caregiverId, long patientId) {
        boolean result = true; // return true if there are no visits for current work week
        // time -1 selects the current week. A patientId of -1 searches all of the caregiver's
        // patients.
        long lastVisitID = getLastVisitInWorkWeek(caregiverId, patientId, -1);
        if(lastVisitID != -1) {
            VisitRecord record = getVisitRecord(lastVisitID);
            // A vanished record counts as complete, the same as having no visits this week.
            if(record == null)
                return result;

            Calendar now = Calendar.getInstance();
            // Seconds and milliseconds are zeroed, so the check works at minute resolution. With
            // an end of 17:00, at 18:00:30 now reads as 18:00:00, which is not after 18:00, so the
            // week is still incomplete.
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(record.getScheduleEndTime());
            // A scheduled end of -1 (NULL) gives a time near the epoch, which is always before
            // now, so such a week counts as complete.
            endCal.add(Calendar.HOUR_OF_DAY, 1);
            result = endCal.before(now);
        }

        return result;
    }

    // Method to return work week summaries for the visit history period
    public List<WorkWeekRecord> getWorkWeekList(long caregiverId, long patientId) {
        // Size of Plus One is needed to check if most recent work week is complete.
        // If most recent work week is complete, move to next work week.

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Builds one summary per week, stepping back seven days at a time. Weeks with no visits
        // are dropped, and the result is sorted with unconfirmed weeks first.
        List<WorkWeekRecord> weeks = new ArrayList<>();
        // Start calendar instance set to start of the current week
        Calendar startCal = SSSDateUtils.startOfToday();
        // Replaces the start-of-today value with the start of the current week. Only the Calendar
        // instance from startOfToday is kept.
        startCal.setTimeInMillis(SSSDateUtils.getStartOfWeek());

        // End calendar instance set to end of the current week
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(SSSDateUtils.getEndOfWeek());

        // Example: with WeeksOfVisitHistory 4, a complete current week gives five passes, the
        // current week and four before it. An incomplete one gives four passes starting last week.
        int numberOfIterations = MyApplication.WeeksOfVisitHistory;
        // Check if current work week is complete
        if(isCurrentWorkWeekComplete(caregiverId, patientId)) {
            numberOfIterations++;
        } else {
            // Move start and end date back by one week to skip the incomplete current work week
            endCal.add(Calendar.DAY_OF_MONTH, -7);
            startCal.add(Calendar.DAY_OF_MONTH, -7);
        }

        // isCurrentWorkWeekComplete runs before this handle is opened, because the helpers it
        // calls open and close the database themselves. A single handle then serves every week's
        // query.
        SQLiteDatabase db = this.getReadableDatabase();
        for(int i = 0; i < numberOfIterations; i++) {
            WorkWeekRecord week = new WorkWeekRecord();
            week.setStartWorkWeek(startCal.getTimeInMillis());
            week.setEndWorkWeek(endCal.getTimeInMillis());
            // The column order here fixes the cursor indexes used below: 0 confirmed, 1 and 2 the
            // scheduled start and end, 3 and 4 the actual start and end.
            String selectQuery = "SELECT " + COL_VISIT_CONFIRMED + "," + COL_VISIT_SCHEDULE_START_TIME + "," +
                                    COL_VISIT_SCHEDULE_END_TIME + "," + COL_VISIT_VISIT_START_TIME + "," + COL_VISIT_VISIT_END_TIME
                                    + " FROM " + TABLE_VISIT +
                                " WHERE " + COL_VISIT_PATIENT_FK + "=" + patientId +
                                " AND " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId +
                                " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startCal.getTimeInMillis() +
                                " AND " + endCal.getTimeInMillis();

            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null) {
                if (c.getCount() > 0) {
                    week.setNumVisits(c.getCount());
                    c.moveToFirst();
                    int unconfirmedVisits = 0;
                    long scheduleTime = 0;
                    long confirmedTime = 0;
                    do {
                        // Every visit adds its scheduled length to the week total, whether
                        // confirmed or not.
                        long singleVisitScheduledTime = SSSDateUtils.getDiffInMS(c.getLong(1), c.getLong(2));
                        scheduleTime += singleVisitScheduledTime;
                        if(c.getInt(0) <= 0) {
                            unconfirmedVisits++; // Count unconfirmed visits
                        } else {
                            // Confirmed time comes from the rounded actual length and is then
                            // capped. A visit scheduled for 60 minutes that rounds to 75 adds only
                            // 60.
                            long confirmedMS = SSSDateUtils.getRoundedDiffInMS(c.getLong(3), c.getLong(4));
                            // As a safeguard, confirmation value should not exceed scheduled value even
                            // after rounding
                            confirmedMS = Math.min(singleVisitScheduledTime, confirmedMS);
                            confirmedTime += confirmedMS;
                        }
                    } while (c.moveToNext());
                    week.setNumUnconfirmedVisits(unconfirmedVisits);
                    // Integer division truncates to whole minutes: 5,430,000 ms becomes 90
                    // minutes, and 89,999 ms becomes 1.
                    week.setTotalScheduledTime(scheduleTime/(long)60000);
                    week.setTotalConfirmedTime(confirmedTime/(long)60000);
                }
            }
            if(c != null)
                c.close();

            // Weeks with no visits are left out, so the result can hold fewer entries than the
            // pass count.
            if(week.getNumVisits() > 0)
                weeks.add(week);

            // Both bounds move back seven days together, keeping each window exactly one week
            // wide.
            endCal.add(Calendar.DAY_OF_MONTH, -7);
            startCal.add(Calendar.DAY_OF_MONTH, -7);
        }
        db.close();

        // Sort on basis of unconfirmed visits and then on work week date
        Collections.sort(weeks, new WorkWeekComparator());

        return weeks;
    }

    // Method to get last visit of work week given a Caregiver ID
    public long getLastVisitInWorkWeek(long caregiverId, long patientId, long time) {
        SQLiteDatabase db = this.getReadableDatabase();
        long startTime;
        long endTime;
        long lastVisitId = -1;
        // A time of zero or less means the current week. Otherwise the week containing that time
        // is used.
        if(time <= 0) {
            startTime = SSSDateUtils.getStartOfWeek();
            endTime = SSSDateUtils.getEndOfWeek();
        } else {
            startTime = SSSDateUtils.getStartOfWeek(time);
            endTime = SSSDateUtils.getEndOfWeek(time);
        }

        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_VISIT +
                " WHERE " + COL_VISIT_CAREGIVER_FK + "=" + caregiverId;

        // Any negative patientId, not just -1, drops the patient filter.
        if(patientId > -1) {
            selectQuery += " AND " + COL_VISIT_PATIENT_FK + "=" + patientId;
        }

        // Sorted newest first, so the first row is the visit with the latest scheduled start in
        // the week, not necessarily the one ending last.
        selectQuery += " AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN " + startTime +
                " AND " + endTime + " ORDER BY " + COL_VISIT_SCHEDULE_START_TIME + " DESC";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                lastVisitId = c.getLong(0);
            }
            c.close();
        }
        db.close();

        return lastVisitId;
    }

    /**
     * Distinct patient and service-code pairs across every visit. The service code is narrowed to
     * int, and a NULL service code reads as 0.
     */
    public List<PatientServiceCode> getUniquePatientServiceCodeList() {
        List<PatientServiceCode> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT DISTINCT " + COL_VISIT_PATIENT_FK + "," + COL_VISIT_SERVICE_CODE_ID +
                " FROM " + TABLE_VISIT;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PatientServiceCode pair = new PatientServiceCode(c.getLong(0), c.getInt(1));
                    list.add(pair);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return list;
    }

    /**
     * Overwrites every column of the row with the record's id. It returns false when no such row
     * exists and never inserts.
     */
    public boolean updateVisit(VisitRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillVisitValues(record);

        int rowsUpdated = db.update(TABLE_VISIT, values, ID_WHERE_CLAUSE, new String[]{Long.toString(record.getId())});
        db.close();
        return (rowsUpdated > 0);
    }

    /**
     * No foreign key points at visit, so the visit's reminders, dcvisit rows and daily note
     * answers stay until they are removed by their own delete methods.
     */
    public boolean deleteVisit(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_VISIT, ID_WHERE_CLAUSE, new String[]{Long.toString(id)});
        db.close();
        return (rowsDeleted > 0);
    }

    /**
     * Bound parameters, with both range ends inclusive. Returns the number of visits removed,
     * which is 0 when none matched.
     */
    public int deleteVisits(long caregiverId, long startTime, long endTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_VISIT, COL_VISIT_CAREGIVER_FK + " = ? AND " + COL_VISIT_SCHEDULE_START_TIME + " BETWEEN ? AND ?",
                new String[]{Long.toString(caregiverId), Long.toString(startTime), Long.toString(endTime)});
        db.close();
        return rowsDeleted;
    }

    public int deleteAllVisitsForCaregiver(long caregiverId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_VISIT, COL_VISIT_CAREGIVER_FK + " = ?", new String[]{Long.toString(caregiverId)});
        db.close();
        return rowsDeleted;
    }

    public int deleteAllVisitsForPatient(long patientId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_VISIT, COL_VISIT_PATIENT_FK + " = ?", new String[]{Long.toString(patientId)});
        db.close();
        return rowsDeleted;
    }
    //////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////
    //
    //  Reminders CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillReminderValues(ReminderInfo rem) {
        // The id is never put, so inserts get a new id from SQLite and updates keep the row's
        // existing one.
        ContentValues values = new ContentValues();
        values.put(COL_REMINDER_TYPE, rem.getType());
        values.put(COL_REMINDER_TIME, rem.getTime());
        values.put(COL_REMINDER_PATIENT_NAME, rem.getPatientName());
        values.put(COL_REMINDER_VISIT_ID, rem.getVisitId());

        return values;
    }

    /**
     * A NULL patient name comes back as null. The type, time and visit id columns are read without
     * a null check.
     */
    private ReminderInfo fillReminderInfo(Cursor c) {
        ReminderInfo rem = new ReminderInfo();

        rem.setId(c.getLong(c.getColumnIndex(COL_ID)));
        rem.setType(c.getInt(c.getColumnIndex(COL_REMINDER_TYPE)));
        rem.setTime(c.getLong(c.getColumnIndex(COL_REMINDER_TIME)));
        rem.setVisitId(c.getLong(c.getColumnIndex(COL_REMINDER_VISIT_ID)));
        if (c.isNull(c.getColumnIndex(COL_REMINDER_PATIENT_NAME)))
            rem.setPatientName(null);
        else
            rem.setPatientName(c.getString(c.getColumnIndex(COL_REMINDER_PATIENT_NAME)));

        return rem;
    }

    /**
     * Always inserts a new row, even for a reminder with an id already set, and returns the new id
     * or -1.
     */
    public long createReminder(ReminderInfo rem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillReminderValues(rem);
        long rowId = db.insert(TABLE_REMINDERS, null, values);
        db.close();
        return rowId;
    }

    public ReminderInfo getReminder(long id) {
        ReminderInfo rem = null;

        String selectQuery = "SELECT  * FROM " + TABLE_REMINDERS + " WHERE "
                + COL_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                // prepare reminder object
                rem = fillReminderInfo(c);
            }
            c.close();
        }
        db.close();

        return rem;
    }

    public List<ReminderInfo> getRemindersForVisit(long visitId) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<ReminderInfo> reminders = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_REMINDERS + " WHERE "
                + COL_REMINDER_VISIT_ID + " = " + visitId;

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // prepare reminder object
                    reminders.add(fillReminderInfo(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return reminders;
    }

    /**
     * When several reminders share the visit and type, the first row returned is used and the rest
     * are ignored.
     */
    private ReminderInfo getReminderForVisit(long visitId, int type) {
        ReminderInfo rem = null;

        String selectQuery = "SELECT  * FROM " + TABLE_REMINDERS + " WHERE "
                + COL_REMINDER_VISIT_ID + " = " + visitId + " AND "
                + COL_REMINDER_TYPE + " = " + type;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                rem = fillReminderInfo(c);

            }
            c.close();
        }
        db.close();

        return rem;
    }

    /**
     * Looks up type 42, one of the three types that VISIT_REMINDER_WHERE_CLAUSE selects.
     */
    public ReminderInfo getStartReminderForVisit(long visitId) {
        return getReminderForVisit(visitId, 42);
    }

    public ReminderInfo getEndReminderForVisit(long visitId) {
        return getReminderForVisit(visitId, 43);
    }

    public ReminderInfo getEndReminderForVisitSFC(long visitId) {
        return getReminderForVisit(visitId, 46);
    }

    /**
     * Type 44 is the one type that deleteReminder(-1) keeps and the only type getGPSReminders
     * returns.
     */
    public ReminderInfo getMidGPSReminderForVisit(long visitId) {
        return getReminderForVisit(visitId, 44);
    }

    /**
     * Shared runner for the reminder lists. The query must return every reminder column, because
     * fillReminderInfo reads them by name.
     */
    private List<ReminderInfo> localGetReminders(String query) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<ReminderInfo> reminders = new ArrayList<>();
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // prepare reminder object
                    reminders.add(fillReminderInfo(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return reminders;
    }

    public List<ReminderInfo> getAllReminders() {
        String selectQuery = "SELECT * FROM " + TABLE_REMINDERS;
        return localGetReminders(selectQuery);
    }

    /**
     * Returns reminders of types 42, 43 and 46 through VISIT_REMINDER_WHERE_CLAUSE, leaving out
     * type 44 and any other types.
     */
    public List<ReminderInfo> getVisitReminders() {
        String selectQuery = "SELECT * FROM " + TABLE_REMINDERS + VISIT_REMINDER_WHERE_CLAUSE;
        return localGetReminders(selectQuery);
    }

    public List<ReminderInfo>getGPSReminders() {
        String selectQuery = "SELECT * FROM " + TABLE_REMINDERS +
                " WHERE " + COL_REMINDER_TYPE + " = " + 44;
        return localGetReminders(selectQuery);
    }

    /**
     * Returns the ids of the same three reminder types, read from column 0.
     */
    public List<Long> getVisitReminderIds() {
        SQLiteDatabase db = this.getReadableDatabase();

        List<Long> list = new ArrayList<>();
        String selectQuery = "SELECT " + COL_ID + " FROM " + TABLE_REMINDERS +
                                VISIT_REMINDER_WHERE_CLAUSE;


        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    list.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return list;
    }

    /**
     * Writes type, time, name and visit id to the row with rem's id and returns the rows changed,
     * 0 when the id is absent.
     */
    public int updateReminder(ReminderInfo rem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = fillReminderValues(rem);
        // updating row
        int result = db.update(TABLE_REMINDERS, values, ID_WHERE_CLAUSE, new String[]{String.valueOf(rem.getId())});
        db.close();

        return result;
    }

    /**
     * A negative id clears every reminder except type 44, and a non-negative id deletes that
     * single row. Both branches return 0, so callers cannot tell how many rows went.
     */
    public int deleteReminder(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        if(id < 0) { // clear all reminders but MidGPS
            db.delete(TABLE_REMINDERS, COL_REMINDER_TYPE + "!=?",
                    new String[]{Long.toString(44L)});
        } else {
            db.delete(TABLE_REMINDERS, COL_ID + "=?", new String[]{Long.toString(id)});
        }
        db.close();

        return 0;
    }
    //////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////
    //
    //  MidGPSRecord CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillMidGPSValues(MidGPSRecord record) {
        // The capture id is always put, so both plain insert and replace key on it.
        ContentValues values = new ContentValues();
        values.put(COL_MIDGPS_ID, record.getId());

        // -1.0 is the missing-coordinate sentinel. It is stored as NULL and fillMidGPSInfo turns
        // NULL back into -1.0, so the value round-trips.
        if (record.getLat() == -1.0)
            values.putNull(COL_MIDGPS_LAT);
        else
            values.put(COL_MIDGPS_LAT, record.getLat());

        if (record.getLon() == -1.0)
            values.putNull(COL_MIDGPS_LON);
        else
            values.put(COL_MIDGPS_LON, record.getLon());

        if (record.getDistance() == -1)
            values.putNull(COL_MIDGPS_DIST);
        else
            values.put(COL_MIDGPS_DIST, record.getDistance());

        if (record.getCaptureTime() == -1)
            values.putNull(COL_MIDGPS_TIME);
        else
            values.put(COL_MIDGPS_TIME, record.getCaptureTime());

        return values;
    }

    /**
     * Reverses fillMidGPSValues, turning each NULL back into the matching -1 sentinel.
     */
    private MidGPSRecord fillMidGPSInfo(Cursor c) {
        MidGPSRecord record = new MidGPSRecord();

        record.setId(c.getLong(c.getColumnIndex(COL_MIDGPS_ID)));

        int index = c.getColumnIndex(COL_MIDGPS_LAT);
        if (c.isNull(index))
            record.setLat(-1.);
        else
            record.setLat(c.getDouble(index));

        index = c.getColumnIndex(COL_MIDGPS_LON);
        if (c.isNull(index))
            record.setLon(-1.);
        else
            record.setLon(c.getDouble(index));

        index = c.getColumnIndex(COL_MIDGPS_DIST);
        if (c.isNull(index))
            record.setDistance(-1);
        else
            record.setDistance(c.getInt(index));

        index = c.getColumnIndex(COL_MIDGPS_TIME);
        if (c.isNull(index))
            record.setCaptureTime(-1);
        else
            record.setCaptureTime(c.getLong(index));

        return record;
    }

    /**
     * A plain insert: an existing midgps_id makes it fail and return -1. Use createOrUpdateMidGPS
     * to overwrite.
     */
    public long createMidGPS(MidGPSRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillMidGPSValues(record);
        long rowId = db.insert(TABLE_MIDGPS, null, values);
        db.close();
        return rowId;
    }

    /**
     * CONFLICT_REPLACE deletes any row with the same midgps_id and inserts this one, so every
     * column takes the new record's values.
     */
    public long createOrUpdateMidGPS(MidGPSRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillMidGPSValues(record);
        long rowId = db.insertWithOnConflict(TABLE_MIDGPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }
    public MidGPSRecord getMidGPS(long id) {
        MidGPSRecord record = null;

        String selectQuery = "SELECT  * FROM " + TABLE_MIDGPS + " WHERE "
                + COL_MIDGPS_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                // prepare MidGPS object
                record = fillMidGPSInfo(c);
            }
            c.close();
        }
        db.close();

        return record;
    }



    /**
     * Returns 0 when no row has the record's id. Nothing is inserted in that case.
     */
    public int updateMidGPS(MidGPSRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = fillMidGPSValues(record);
        // updating row
        int result = db.update(TABLE_MIDGPS, values, COL_MIDGPS_ID + " = ?", new String[]{String.valueOf(record.getId())});
        db.close();

        return result;
    }

    /**
     * Always returns 0, whether or not a row was deleted.
     */
    public int deleteMidGPS(long id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_MIDGPS, COL_MIDGPS_ID + "=?", new String[]{Long.toString(id)});
        db.close();

        return 0;
    }
    //////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////
    //
    //  Duty Code CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillDutyCodeValues(DutyCodeData dc) {
        // A negative dcID is left out, so an insert lets SQLite assign dc_id. insertOrUpdateDC
        // relies on this for new codes.
        ContentValues values = new ContentValues();
        if(dc.dcID >= 0)
            values.put(COL_DC_ID, dc.dcID);

        values.put(COL_DC_CODE, dc.duty_code);
        values.put(COL_DC_PAT_ID, dc.patientID);
        if(dc.duty_name == null)
            values.putNull(COL_DC_NAME);
        else
            values.put(COL_DC_NAME, dc.duty_name);
        values.put(COL_DC_REQ, dc.duty_required);
        if(dc.Duration == null)
            values.putNull(COL_DC_DURATION);
        else
            values.put(COL_DC_DURATION, dc.Duration);
        if(dc.Frequency == null)
            values.putNull(COL_DC_FREQUENCY);
        else
            values.put(COL_DC_FREQUENCY, dc.Frequency);

        return values;
    }


    /**
     * NULL name, duration and frequency become null, and a NULL required flag becomes 0, which
     * then reads as optional.
     */
    private DutyCodeData fillDutyCodeInfo(Cursor c) {
        DutyCodeData dcd = new DutyCodeData();

        dcd.dcID = c.getLong(c.getColumnIndex(COL_DC_ID));
        dcd.duty_code = c.getInt(c.getColumnIndex(COL_DC_CODE));
        dcd.patientID = c.getInt(c.getColumnIndex(COL_DC_PAT_ID));

        int index = c.getColumnIndex(COL_DC_NAME);
        if(c.isNull(index))
            dcd.duty_name = null;
        else
            dcd.duty_name = c.getString(index);

        index = c.getColumnIndex(COL_DC_REQ);
        if(c.isNull(index))
            dcd.duty_required = 0;
        else
            dcd.duty_required = c.getInt(index);

        index = c.getColumnIndex(COL_DC_DURATION);
        if(c.isNull(index))
            dcd.Duration = null;
        else
            dcd.Duration = c.getString(index);

        index = c.getColumnIndex(COL_DC_FREQUENCY);
        if(c.isNull(index))
            dcd.Frequency = null;
        else
            dcd.Frequency = c.getString(index);

        return dcd;
    }

    // Returns the first column of the duty code row for the code and patient, or -1 if none exists
    public int getDutyCodeForIDAndPatient(int dcID, long patientID) {
        int result = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_DC + " WHERE "
                                + COL_DC_CODE + " = " + dcID + " AND "
                                + COL_DC_PAT_ID + " = " + patientID;

        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Column 0 of dutycodes is dc_id, per CREATE_TABLE_DC, so this returns the row's
                // key narrowed to int. The dcID argument is matched against dc_code, not dc_id.
                result = c.getInt(0);
            }
            c.close();
        }
        db.close();

        return result;
    }

    /**
     * required must be exactly 1 or 0 to match the public wrappers' lists.
     */
    private List<DutyCodeData> getDCListForPatient(long patientId, int required) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<DutyCodeData> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DC + " WHERE "
                + COL_DC_PAT_ID + " = " + patientId + " AND "
                + COL_DC_REQ + " = " + required;

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    list.add(fillDutyCodeInfo(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return list;
    }

    public List<DutyCodeData> getRequiredDCList(long patientId) {
        return getDCListForPatient(patientId, 1);
    }

    public List<DutyCodeData> getOptionalDCList(long patientId) {
        return getDCListForPatient(patientId, 0);
    }

    /**
     * Counts across every patient, not one patient.
     */
    private int getDCCount(int required) {
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_DC + " WHERE " +
                COL_DC_REQ + " = " + required;
        Cursor c = db.rawQuery(selectQuery, null);

        if(c != null) {
            if (c.getCount() > 0) {

                c.moveToFirst();
                result = c.getInt(0);
            }
            c.close();
        }
        db.close();

        return result;
    }

    public int getRequiredDCCount() {
        return getDCCount(1);
    }

    public int getNonRequiredDCCount() {
        return getDCCount(0);
    }

    /**
     * With foreign keys on, this also empties dcvisit and dcservicecode through their cascades. It
     * returns only the dutycodes row count.
     */
    public int deleteAllDutyCodes() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = db.delete(TABLE_DC, null, null);
        db.close();

        return deleted;
    }

    //////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  DCVisitInfo CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillDCVisitValues(DCVisitInfo info) {
        // All four fields are always put, and the composite key comes from dcID and visitID.
        ContentValues values = new ContentValues();
        values.put(COL_DC_VISIT_DC_ID, info.dcID);
        values.put(COL_DC_VISIT_VISITID, info.visitID);
        values.put(COL_DC_VISIT_SELECT, info.selection);
        values.put(COL_DC_VISIT_DATA, info.additionalData);

        return values;
    }

    private DCVisitInfo fillDCVisitInfo(Cursor c) {
        DCVisitInfo info = new DCVisitInfo();

        info.dcID = c.getInt(c.getColumnIndex(COL_DC_VISIT_DC_ID));
        info.visitID = c.getLong(c.getColumnIndex(COL_DC_VISIT_VISITID));
        info.selection = c.getInt(c.getColumnIndex(COL_DC_VISIT_SELECT));
        info.additionalData = c.getInt(c.getColumnIndex(COL_DC_VISIT_DATA));

        return info;
    }

    /**
     * Fails with -1 when the (dc, visit) pair already exists or when dcID names no duty code,
     * because of the primary and foreign keys.
     */
    public long createDCVisit(DCVisitInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDCVisitValues(info);
        long rowId = db.insert(TABLE_DC_VISIT, null, values);
        db.close();
        return rowId;
    }

    /**
     * REPLACE removes an existing row for the same duty code and visit before inserting, so
     * selection and data both take the new values.
     */
    public long createOrUpdateDCVisit(DCVisitInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDCVisitValues(info);
        long rowId = db.insertWithOnConflict(TABLE_DC_VISIT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }

    /**
     * The inner join keeps only duty codes that have a dcvisit row for the visit. It counts them
     * whether or not they are selected.
     */
    private int getDCCountForVisit(long visitId, int required) {
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_DC +
                " JOIN " + TABLE_DC_VISIT +
                " ON " + COL_DC_ID + " = " + COL_DC_VISIT_DC_ID +
                " WHERE " + COL_DC_VISIT_VISITID + " = " + visitId +
                " AND " + COL_DC_REQ + " = " + required;

        Cursor c = db.rawQuery(selectQuery, null);

        if(c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                result = c.getInt(0);
            }
            c.close();
        }
        db.close();

        return result;
    }

    /**
     * Counts every dcvisit row of the visit, whatever its dcv_select value.
     */
    public int getSelectedDCCountForVisit(long visitId) {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_DC_VISIT +
                " WHERE " + COL_DC_VISIT_VISITID + " = " + visitId;

        Cursor c = db.rawQuery(selectQuery, null);

        if(c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }

        db.close();

        return count;
    }

    public int getRequiredDCCountForVisit(long visitID) {
        return getDCCountForVisit(visitID, 1);
    }

    /**
     * The int visit id widens to long for the shared query.
     */
    public int getNonRequiredDCCountForVisit(int visitID) {
        return getDCCountForVisit(visitID, 0);
    }

    /**
     * Reads by position, so it depends on the column order shared by the three join queries: code,
     * visit id, selection, name, frequency, duration, dc_id.
     */
    private DCVisitJoinInfo fillJoinRecord(Cursor c) {

        DCVisitJoinInfo djInfo = new DCVisitJoinInfo();
        djInfo.dutyCode = c.getInt(0);

        // After a LEFT JOIN, a duty code with no dcvisit row has NULL visit id and selection.
        // Those fields keep their DCVisitJoinInfo defaults.
        if(!c.isNull(1))
            djInfo.dcVisitID = c.getLong(1);

        if(!c.isNull(2))
            djInfo.selection = c.getInt(2);

        djInfo.dutyCodeName = c.getString(3);

        if(!c.isNull(4))
            djInfo.Frequency = c.getString(4);

        if(!c.isNull(5))
            djInfo.Duration = c.getString(5);

        djInfo.dcID = c.getLong(6);

        return djInfo;
    }

    /**
     * The inner join with dcv_select = 1 returns only duty codes explicitly selected for the
     * visit, ordered by code.
     */
    public List<DCVisitJoinInfo> getDCVisitsForVisitID(long visitID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT "
                + COL_DC_CODE + ", "
                + COL_DC_VISIT_VISITID + ", "
                + COL_DC_VISIT_SELECT + ", "
                + COL_DC_NAME + ", "
                + COL_DC_FREQUENCY + ", "
                + COL_DC_DURATION + ", "
                + COL_DC_ID
                + " FROM " + TABLE_DC +
                " JOIN " + TABLE_DC_VISIT +
                " ON " + COL_DC_ID + " = " + COL_DC_VISIT_DC_ID +
                " WHERE " + COL_DC_VISIT_VISITID + " = " + visitID +
                " AND " + COL_DC_VISIT_SELECT + " = 1 ORDER BY " + COL_DC_CODE;

        List<DCVisitJoinInfo> dCVisitList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    DCVisitJoinInfo djInfo = fillJoinRecord(c);
                    dCVisitList.add(djInfo);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return dCVisitList;
    }

    /**
     * The same selection as getDCVisitsForVisitID, returning only the code numbers.
     */
    public List<Integer> getDutyCodesForVisit(long visitID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT "
                + COL_DC_CODE
                + " FROM " + TABLE_DC +
                " JOIN " + TABLE_DC_VISIT +
                " ON " + COL_DC_ID + " = " + COL_DC_VISIT_DC_ID +
                " WHERE " + COL_DC_VISIT_VISITID + " = " + visitID +
                " AND " + COL_DC_VISIT_SELECT + " = 1 ORDER BY " + COL_DC_CODE;

        List<Integer> dCVisitList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    int code = c.getInt(0);
                    dCVisitList.add(code);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return dCVisitList;
    }

    private List<DCVisitJoinInfo> getDCVisitJoinRecords(long visitID, String whereClause) {

        SQLiteDatabase db = this.getReadableDatabase();

        // The visit filter sits inside the joined subquery rather than in the outer WHERE. Every
        // duty code therefore survives the LEFT JOIN, with NULL visit fields when it has no row
        // for this visit. Filtering outside would drop those codes.
        String selectQuery = "SELECT "
                + COL_DC_CODE + ", "
                + COL_DC_VISIT_VISITID + ", "
                + COL_DC_VISIT_SELECT + ", "
                + COL_DC_NAME + ", "
                + COL_DC_FREQUENCY + ", "
                + COL_DC_DURATION + ", "
                + COL_DC_ID
                + " FROM " + TABLE_DC + " LEFT JOIN (SELECT * FROM "
                + TABLE_DC_VISIT + " WHERE " + COL_DC_VISIT_VISITID + " = " + visitID
                + ") ON " + COL_DC_VISIT_DC_ID + " = " + COL_DC_ID;

        // whereClause is appended verbatim after the join and must start with WHERE. It filters
        // the duty code side.
        if(whereClause != null)
            selectQuery += " " + whereClause;

        selectQuery += " ORDER BY " + COL_DC_CODE;

        List<DCVisitJoinInfo> dCVisitList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    DCVisitJoinInfo dcvInfo = fillJoinRecord(c);
                    dCVisitList.add(dcvInfo);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return dCVisitList;
    }

    /**
     * Returns every duty code of the patient with the given required flag, each paired with this
     * visit's selection when one exists.
     */
    private List<DCVisitJoinInfo> getJoinedDutyCodes(long visitId, int required, long patientId) {
        String whereClause = " WHERE " + COL_DC_PAT_ID + " = " + patientId +
                             " AND " + COL_DC_REQ + " = " + required;
        return getDCVisitJoinRecords(visitId, whereClause);
    }

    public List<DCVisitJoinInfo> getRequiredDutyCodes(long visitID, long patientID) {
        return getJoinedDutyCodes(visitID, 1, patientID);
    }

    public List<DCVisitJoinInfo> getNonRequiredDutyCodes(long visitID, long patientID) {
        return getJoinedDutyCodes(visitID, 0, patientID);
    }

    private List<DCVisitJoinInfo> getDCVisitJoinRecordsWithServiceCode(long visitID,
                                                                       long patientID,
                                                                       long serviceCode, int isRequired) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The inner query keeps duty codes linked to this patient and service code, matching on
        // both dc id and patient. The LEFT JOIN then adds this visit's selection, if any. The
        // outer WHERE repeats the patient filter and applies the required flag.
        String selectQuery = "SELECT "
                                + COL_DC_CODE + ", "
                                + COL_DC_VISIT_VISITID + ", "
                                + COL_DC_VISIT_SELECT + ", "
                                + COL_DC_NAME + ", "
                                + COL_DC_FREQUENCY + ", "
                                + COL_DC_DURATION + ", "
                                + COL_DC_ID
                             + " FROM (SELECT * FROM " + TABLE_DC
                                +  " JOIN " + TABLE_DC_SERVICE_CODE
                                + " ON " + COL_DC_SERVICE_DC_ID
                                   + " = " + COL_DC_ID
                                   + " AND " + COL_DC_SERVICE_PATIENTID
                                   + " = " + COL_DC_PAT_ID
                                + " WHERE " + COL_DC_SERVICE_PATIENTID
                                    + " = " + patientID
                                +  " AND " + COL_DC_SERVICE_SERVICECODE
                                    + " = " + serviceCode
                                + ") LEFT JOIN ("
                             + "SELECT * FROM " + TABLE_DC_VISIT
                                + " WHERE " + COL_DC_VISIT_VISITID + " = " + visitID +")"
                             + " ON " + COL_DC_VISIT_DC_ID + " = " + COL_DC_ID
                             + " WHERE " + COL_DC_PAT_ID + " = " + patientID
                                + " AND " + COL_DC_REQ + " = " + isRequired;

        selectQuery += " ORDER BY " + COL_DC_CODE;

        List<DCVisitJoinInfo> dCVisitList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);

        if(c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    DCVisitJoinInfo dcvInfo = fillJoinRecord(c);
                    dCVisitList.add(dcvInfo);
                } while (c.moveToNext());
            }
            c.close();
        }

        db.close();

        return dCVisitList;
    }

    /**
     * Reads the whole dcservicecode table through fillDCServiceInfo, with no filter and no ORDER
     * BY.
     */
    private List<DCServiceInfo> getAllDCServiceTableData() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DC_SERVICE_CODE;
        Cursor c = db.rawQuery(selectQuery, null);

        List<DCServiceInfo> list = new ArrayList<>();
        if(c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    DCServiceInfo info = fillDCServiceInfo(c);
                    list.add(info);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return list;
    }

    /**
     * Returns required duty codes (dc_req 1) for the visit, limited to those linked to the patient
     * and service code.
     */
    public List<DCVisitJoinInfo> getRequiredAZDutyCodes(long visitID, long patientID, long serviceCode) {
        return getDCVisitJoinRecordsWithServiceCode(visitID, patientID, serviceCode, 1);
    }

    public List<DCVisitJoinInfo> getNonRequiredAZDutyCodes(long visitID, long patientID, long serviceCode) {
        return getDCVisitJoinRecordsWithServiceCode(visitID, patientID, serviceCode, 0);
    }

    /**
     * Changes only the selection of an existing (dc, visit) row. It returns 0 and inserts nothing
     * when the row is absent; createOrUpdateDCVisit covers that case.
     */
    public int updateDCSelection(DCVisitJoinInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = COL_DC_VISIT_DC_ID + " = ?"
                + " AND " + COL_DC_VISIT_VISITID + " = ?";

        ContentValues values = new ContentValues();
        values.put(COL_DC_VISIT_SELECT, info.selection);

        int rowsUpdated = db.update(TABLE_DC_VISIT, values, whereClause,
                new String[]{String.valueOf(info.dcID), String.valueOf(info.dcVisitID)});
        db.close();

        return rowsUpdated;
    }

    /**
     * Empties the whole dcvisit table for every visit and returns the number of rows removed.
     */
    public int deleteAllDCVisits() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = db.delete(TABLE_DC_VISIT, null, null);
        db.close();

        return deleted;
    }
    //////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  DCServiceCode CRUD operations
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private ContentValues fillDCServiceValues(DCServiceInfo info) {
        // All three fields form the primary key, so a row is identified by the full triple.
        ContentValues values = new ContentValues();

        values.put(COL_DC_SERVICE_DC_ID, info.dcID);
        values.put(COL_DC_SERVICE_SERVICECODE, info.serviceCode);
        values.put(COL_DC_SERVICE_PATIENTID, info.patientID);

        return values;
    }

    private DCServiceInfo fillDCServiceInfo(Cursor c) {
        DCServiceInfo info = new DCServiceInfo();

        info.dcID = c.getInt(c.getColumnIndex(COL_DC_SERVICE_DC_ID));
        info.serviceCode = c.getInt(c.getColumnIndex(COL_DC_SERVICE_SERVICECODE));
        info.patientID = c.getLong(c.getColumnIndex(COL_DC_SERVICE_PATIENTID));

        return info;
    }

    /**
     * Returns -1 when the same triple already exists or when dcID names no duty code.
     */
    public long createDCService(DCServiceInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDCServiceValues(info);
        long rowId = db.insert(TABLE_DC_SERVICE_CODE, null, values);
        db.close();

        return rowId;
    }

    public long createOrUpdateDCService(DCServiceInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDCServiceValues(info);
        long rowId = db.insertWithOnConflict(TABLE_DC_SERVICE_CODE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }

    public List<DutyCodeData> getRequiredDCForPatientServiceCode(long patientID, int serviceCode) {
        return getDCForPatientServiceCode(patientID, serviceCode, true);
    }

    public List<DutyCodeData> getOptionalDCForPatientServiceCode(long patientID, int serviceCode) {
        return getDCForPatientServiceCode(patientID, serviceCode, false);
    }

    /**
     * Joins only on dc_id, filtering patient and service code on the dcservicecode side. The duty
     * code row's own patient is not compared, unlike getDCVisitJoinRecordsWithServiceCode.
     */
    private List<DutyCodeData> getDCForPatientServiceCode(long patientId, int serviceCode, boolean isRequired) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DC
                + " JOIN " + TABLE_DC_SERVICE_CODE
                + " ON " + COL_DC_ID + " = " + COL_DC_SERVICE_DC_ID
                + " WHERE " + COL_DC_SERVICE_PATIENTID + " = " + patientId
                + " AND " + COL_DC_SERVICE_SERVICECODE + " = " + serviceCode;

        if(isRequired)
            selectQuery += " AND " + COL_DC_REQ + " = " + 1;
        else
            selectQuery += " AND " + COL_DC_REQ + " = " + 0;

        Cursor c = db.rawQuery(selectQuery, null);

        List<DutyCodeData> list = new ArrayList<>();
        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                do {
                    DutyCodeData dc = fillDutyCodeInfo(c);
                    list.add(dc);
                } while (c.moveToNext());
            }

            c.close();
        }
        db.close();

        return list;
    }

    /**
     * Looks up the (code, patient) pair first, then updates or inserts. It returns dc_id after a
     * successful update, -1 when the update changed nothing, and otherwise the insert's row id or
     * -1.
     */
    public long insertOrUpdateDC(DutyCodeData dc) {
        // If the duty code already exists for the patient, update it; otherwise insert it
        long dcID = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT " + COL_DC_ID + " FROM " + TABLE_DC + " WHERE "
                + COL_DC_CODE + " = " + dc.duty_code + " AND " + COL_DC_PAT_ID + " = " + dc.patientID, null);

        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                dcID = c.getLong(0);
            }

            c.close();
        }

        long id = -1;
        int rowsUpdated = 0;

        // The found id is written into the caller's dc object, so after this call dc.dcID holds
        // the stored key.
        if(dcID >= 0) {
            // record exists, update
            dc.dcID = dcID;
            ContentValues values = fillDutyCodeValues(dc);
            rowsUpdated = db.update(TABLE_DC, values, COL_DC_ID + " = ?", new String[]{String.valueOf(dc.dcID)});
        } else {
            //insert
            ContentValues values = fillDutyCodeValues(dc);
            id = db.insert(TABLE_DC, null, values);
        }

        db.close();

        // The update branch reports the existing id, because db.update returns a count rather than
        // a row id.
        if(dcID >= 0)
            return rowsUpdated > 0 ? dcID : -1;

        return id;
    }

    /**
     * Removes every service-code link. The duty codes and their per-visit rows are untouched,
     * since the cascade runs only from dutycodes outward.
     */
    public int deleteAllDCServiceCodes() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = db.delete(TABLE_DC_SERVICE_CODE, null, null);
        db.close();

        return deleted;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  Configuration CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillConfigValues(ConfigInfoFromDB config) {
        // Every field is written on each save, booleans as 1 or 0, so updateConfig replaces the
        // whole row.
        ContentValues values = new ContentValues();
        values.put(COL_CONFIG_GPS_LIMIT, config.GPSLocationLimit);
        values.put(COL_CONFIG_LATE_THRESH, config.LateThresholdInMinutes);
        values.put(COL_CONFIG_LATE_SCHED_THRESH, config.LateScheduleThresholdInMinutes);
        values.put(COL_CONFIG_MIN_VERSION, config.MinimumRequiredAndroidVersion);
        values.put(COL_CONFIG_SPOOF_CHECK, config.FaceSpoofCheck);
        values.put(COL_CONFIG_AWS_CHECK, config.FaceReqCheck);
        values.put(COL_CONFIG_WEEKS_HISTORY, config.WeeksOfVisitHistory);
        values.put(COL_CONFIG_DAYS_HISTORY, config.DaysOfVisitHistory);
        values.put(COL_CONFIG_SPOOF_CONF, config.FaceSpoofMinConfidence);
        values.put(COL_CONFIG_AWS_CONF, config.FaceReqMinConfidence);
        values.put(COL_CONFIG_SPOOF_TIMEOUT, config.FaceSpoofTimeout);
        values.put(COL_CONFIG_AWS_TIMEOUT, config.FaceReqTimeout);
        if(config.ScheduleChangesAllowed)
            values.put(COL_CONFIG_SCHED_ALLOWED, 1);
        else
            values.put(COL_CONFIG_SCHED_ALLOWED, 0);

        if(config.BlockManualConfirm)
            values.put(COL_CONFIG_BLOCK_CONFIRM, 1);
        else
            values.put(COL_CONFIG_BLOCK_CONFIRM, 0);

        values.put(COL_CONFIG_SESSION_UUID, config.SessionUUID);
        values.put(COL_CONFIG_PHOTO_BUCKET, config.photoBucket);
        values.put(COL_CONFIG_TS_BUCKET, config.tsBucket);
        values.put(COL_CONFIG_PAY_BUCKET, config.payBucket);
        values.put(COL_CONFIG_AWS_KEY, config.AWSKey);
        values.put(COL_CONFIG_AWS_SEC, config.AWSSec);
        values.put(COL_CONFIG_TF_URL, config.TFURL);
        values.put(COL_CONFIG_TF_SEC, config.TFSec);
        values.put(COL_CONFIG_AWS_S3_CRED, config.AWSS3Cred);
        values.put(COL_CONFIG_AWS_S3_URL, config.AWSS3URL);
        values.put(COL_CONFIG_COUNSELOR_NUMBER, config.CounselorNumber);
        values.put(COL_CONFIG_COUNSELOR_TEXT, config.CounselorText);
        values.put(COL_CONFIG_SSO, config.sso);
        values.put(COL_CONFIG_NEW_SSO, config.new_sso );
        values.put(COL_CONFIG_CALL_CENTER, config.ccenter );
        values.put(COL_CONFIG_EULA_EN, config.eula_en );
        values.put(COL_CONFIG_EULA_ES, config.eula_es );
        values.put(COL_CONFIG_RESCUE_KEY, config.rescue_key );
        values.put(COL_CONFIG_VELTEREN_KEY, config.binahkey );
        values.put(COL_CONFIG_INSTAPAY_BUCKET, config.instapayBucket);
        values.put(COL_CONFIG_INSTAPAY_EN, config.instatext_en);
        values.put(COL_CONFIG_INSTAPAY_ES, config.instatext_es);
        values.put(COL_CONFIG_DRURL, config.drUrl);
        values.put(COL_CONFIG_APPREVIEW, config.appreview);
        values.put(COL_CONFIG_FACE_LOGIN, config.facerecognitionlogin);
        values.put(COL_CONFIG_SPOOF_LOGIN, config.facespooflogin);

        return values;

    }

    /**
     * Reads the single row with no NULL checks. Numeric columns are read straight into the fields,
     * and NULL string columns come back as null.
     */
    private ConfigInfoFromDB fillConfigInfo(Cursor c) {
        ConfigInfoFromDB config = new ConfigInfoFromDB();
        config.GPSLocationLimit = c.getInt(c.getColumnIndex(COL_CONFIG_GPS_LIMIT));
        config.LateThresholdInMinutes = c.getLong(c.getColumnIndex(COL_CONFIG_LATE_THRESH));
        config.LateScheduleThresholdInMinutes = c.getLong(c.getColumnIndex(COL_CONFIG_LATE_SCHED_THRESH));
        config.MinimumRequiredAndroidVersion = c.getInt(c.getColumnIndex(COL_CONFIG_MIN_VERSION));
        config.FaceSpoofCheck = c.getInt(c.getColumnIndex(COL_CONFIG_SPOOF_CHECK));
        config.FaceReqCheck = c.getInt(c.getColumnIndex(COL_CONFIG_AWS_CHECK));
        config.WeeksOfVisitHistory = c.getInt(c.getColumnIndex(COL_CONFIG_WEEKS_HISTORY));
        config.DaysOfVisitHistory = c.getInt(c.getColumnIndex(COL_CONFIG_DAYS_HISTORY));
        config.FaceSpoofMinConfidence = c.getDouble(c.getColumnIndex(COL_CONFIG_SPOOF_CONF));
        config.FaceReqMinConfidence = c.getDouble(c.getColumnIndex(COL_CONFIG_AWS_CONF));
        config.FaceSpoofTimeout = c.getInt(c.getColumnIndex(COL_CONFIG_SPOOF_TIMEOUT));
        config.FaceReqTimeout = c.getInt(c.getColumnIndex(COL_CONFIG_AWS_TIMEOUT));
        config.ScheduleChangesAllowed = (c.getInt(c.getColumnIndex(COL_CONFIG_SCHED_ALLOWED)) > 0);
        config.BlockManualConfirm = (c.getInt(c.getColumnIndex(COL_CONFIG_BLOCK_CONFIRM)) > 0);
        config.SessionUUID = c.getString(c.getColumnIndex(COL_CONFIG_SESSION_UUID));
        config.photoBucket = c.getString(c.getColumnIndex(COL_CONFIG_PHOTO_BUCKET) );
        config.tsBucket = c.getString(c.getColumnIndex(COL_CONFIG_TS_BUCKET) );
        config.payBucket = c.getString(c.getColumnIndex(COL_CONFIG_PAY_BUCKET) );
        config.AWSKey = c.getString(c.getColumnIndex(COL_CONFIG_AWS_KEY) );
        config.AWSSec = c.getString(c.getColumnIndex(COL_CONFIG_AWS_SEC) );
        config.TFURL = c.getString(c.getColumnIndex(COL_CONFIG_TF_URL) );
        config.TFSec = c.getString(c.getColumnIndex(COL_CONFIG_TF_SEC) );
        config.AWSS3Cred = c.getString(c.getColumnIndex(COL_CONFIG_AWS_S3_CRED) );
        config.AWSS3URL = c.getString(c.getColumnIndex(COL_CONFIG_AWS_S3_URL) );
        config.CounselorNumber = c.getString(c.getColumnIndex(COL_CONFIG_COUNSELOR_NUMBER) );
        config.CounselorText = c.getString(c.getColumnIndex(COL_CONFIG_COUNSELOR_TEXT) );
        config.sso = c.getString(c.getColumnIndex(COL_CONFIG_SSO) );
        config.new_sso = c.getString(c.getColumnIndex(COL_CONFIG_NEW_SSO) );
        config.ccenter = c.getString(c.getColumnIndex(COL_CONFIG_CALL_CENTER) );
        config.eula_en = c.getString(c.getColumnIndex(COL_CONFIG_EULA_EN) );
        config.eula_es = c.getString(c.getColumnIndex(COL_CONFIG_EULA_ES) );
        config.rescue_key = c.getString(c.getColumnIndex(COL_CONFIG_RESCUE_KEY) );
        config.binahkey = c.getString(c.getColumnIndex(COL_CONFIG_VELTEREN_KEY) );
        config.instapayBucket = c.getString(c.getColumnIndex(COL_CONFIG_INSTAPAY_BUCKET) );
        config.instatext_en = c.getString(c.getColumnIndex(COL_CONFIG_INSTAPAY_EN) );
        config.instatext_es = c.getString(c.getColumnIndex(COL_CONFIG_INSTAPAY_ES) );
        config.drUrl = c.getString(c.getColumnIndex(COL_CONFIG_DRURL) );
        config.appreview = c.getInt((c.getColumnIndex(COL_CONFIG_APPREVIEW)));
        config.facerecognitionlogin = c.getInt(c.getColumnIndex(COL_CONFIG_FACE_LOGIN) );
        config.facespooflogin = c.getInt(c.getColumnIndex(COL_CONFIG_SPOOF_LOGIN));

        return config;
    }

    /**
     * Writes through the handle passed in, which is the one onCreate holds. It does not close it,
     * since SQLiteOpenHelper owns that handle during creation.
     */
    private long createConfig(SQLiteDatabase db, ConfigInfoFromDB config) {
        ContentValues values = fillConfigValues(config);
        return db.insert(TABLE_CONFIG, null, values);
    }

    /**
     * Returns the first config row, or null if the table is empty, which only happens when the
     * seeded row has been removed.
     */
    public ConfigInfoFromDB getConfig() {
        ConfigInfoFromDB config = null;
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIG;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                config = fillConfigInfo(c);
            }
            c.close();
        }
        db.close();

        return config;
    }
    /**
     * No WHERE clause, so every row is rewritten. The table holds only the row onCreate seeded, so
     * the return is normally 1.
     */
    public int updateConfig(ConfigInfoFromDB config) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = fillConfigValues(config);
        int rowsUpdated = db.update(TABLE_CONFIG, values, null, null);

        db.close();
        return rowsUpdated;
    }
    //////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  DailyNoteQuestion CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////
    private ContentValues fillDNQValues(DailyNoteQuestion dnq) {
        // A null id is left out so SQLite assigns one. A null parent id leaves subq_fk NULL and
        // marks a top-level question.
        ContentValues values = new ContentValues();
        if(dnq.id != null)
            values.put(COL_ID, dnq.id);

        values.put(COL_DNQ_MAIN_TEXT, dnq.mainText);
        values.put(COL_DNQ_TYPE, dnq.qType);

        if(dnq.openTextLabel != null)
            values.put(COL_DNQ_OPEN_TEXT, dnq.openTextLabel);

        values.put(COL_DNQ_SHOW_OPEN, dnq.showOpenOn);
        if(dnq.parentQIdFK != null)
            values.put(COL_DNQ_SUBQ_FK, dnq.parentQIdFK);

        return values;
    }

    /**
     * A NULL parent id stays null instead of becoming 0, which keeps top-level questions
     * distinguishable from children.
     */
    private DailyNoteQuestion fillDNQInfo(Cursor c) {
        DailyNoteQuestion dnq = new DailyNoteQuestion();

        dnq.id = c.getLong(c.getColumnIndex(COL_ID));
        dnq.mainText = c.getString(c.getColumnIndex(COL_DNQ_MAIN_TEXT));
        dnq.qType = c.getInt(c.getColumnIndex(COL_DNQ_TYPE));
        dnq.openTextLabel = c.getString(c.getColumnIndex(COL_DNQ_OPEN_TEXT));
        dnq.showOpenOn = c.getInt(c.getColumnIndex(COL_DNQ_SHOW_OPEN));
        int subqIndex = c.getColumnIndex(COL_DNQ_SUBQ_FK);
        dnq.parentQIdFK = c.isNull(subqIndex) ? null : Long.valueOf(c.getLong(subqIndex));

        return dnq;
    }

    /**
     * A plain insert: an existing id makes it fail and return -1.
     */
    public long createDNQ(DailyNoteQuestion dnq) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDNQValues(dnq);

        long rowId = db.insert(TABLE_DAILY_NOTE_QUESTIONS, null, values);
        db.close();
        return rowId;
    }

    /**
     * Returns the question alone. Its sub-questions are loaded only by getAllDNQ.
     */
    public DailyNoteQuestion getDNQWithID(Long id) {
        DailyNoteQuestion result = null;
        String selectQuery = "SELECT  * FROM " + TABLE_DAILY_NOTE_QUESTIONS + " WHERE "
                + COL_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                // prepare DNQ object
                result = fillDNQInfo(c);
            }
            c.close();
        }
        db.close();

        return result;
    }

    /**
     * Loads top-level questions ordered by id, then runs one more query per question for its
     * children. The cost is one query plus one per top-level question, all on one handle.
     */
    public List<DailyNoteQuestion> getAllDNQ() {
        SQLiteDatabase db = this.getReadableDatabase();

        List<DailyNoteQuestion> questions = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DAILY_NOTE_QUESTIONS
                + " WHERE " + COL_DNQ_SUBQ_FK + " IS NULL "
                + " ORDER BY " + COL_ID;

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    questions.add(fillDNQInfo(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        // Only one level is filled: the children's own subQuestions are never queried. A question
        // with no children keeps whatever subQuestions value it was built with.
        for(DailyNoteQuestion dn  : questions) {
            selectQuery = "SELECT  * FROM " + TABLE_DAILY_NOTE_QUESTIONS +
                    " WHERE " + COL_DNQ_SUBQ_FK + " = " + dn.id +  " ORDER BY " + COL_ID;

            c = db.rawQuery(selectQuery, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    dn.subQuestions = new ArrayList<>();
                    c.moveToFirst();
                    do {
                        dn.subQuestions.add(fillDNQInfo(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        db.close();

        return questions;
    }



    /**
     * Daily note answers are not touched, because no foreign key links them to questions.
     */
    public int deleteAllDNQ() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = db.delete(TABLE_DAILY_NOTE_QUESTIONS, null, null);
        db.close();

        return deleted;
    }

    //////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  DailyNoteAnswer CRUD operations
    //
    //////////////////////////////////////////////////////////////////////////

    private ContentValues fillDNAValues(DailyNoteAnswer dna) {
        // Null fields are left out. The id and visit id columns are NOT NULL without defaults, so
        // leaving either out makes the insert fail.
        ContentValues values = new ContentValues();
        if(dna.id != null)
            values.put(COL_ID, dna.id);

        if(dna.answer != null)
            values.put(COL_DNA_ANSWER, dna.answer);

        if(dna.answerText != null)
            values.put(COL_DNA_ANSWER_TEXT, dna.answerText);

        if(dna.visitID != null)
            values.put(COL_DNA_VISIT_ID, dna.visitID);

        return values;
    }

    /**
     * Reads all four columns unguarded. A NULL answer comes back as the int read from the cursor,
     * not as null.
     */
    private DailyNoteAnswer fillDNAInfo(Cursor c) {
        DailyNoteAnswer dna = new DailyNoteAnswer();

        dna.id = c.getLong(c.getColumnIndex(COL_ID));
        dna.answerText = c.getString(c.getColumnIndex(COL_DNA_ANSWER_TEXT));
        dna.answer = c.getInt(c.getColumnIndex(COL_DNA_ANSWER));
        dna.visitID = c.getLong(c.getColumnIndex(COL_DNA_VISIT_ID));

        return dna;
    }

    /**
     * REPLACE swaps the whole row for the same question and visit, so any field left out of the
     * values becomes NULL rather than keeping its old content. A constraint failure returns -1.
     */
    public long createOrUpdateDNA(DailyNoteAnswer dna) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = fillDNAValues(dna);
        long rowId = db.insertWithOnConflict(TABLE_DAILY_NOTE_ANSWERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();

        return rowId;
    }

    /**
     * Returns null when this question has no answer for this visit.
     */
    public DailyNoteAnswer getDNAWithIDs(Long qId, Long visitID) {
        DailyNoteAnswer dna = null;
        String selectQuery = "SELECT  * FROM " + TABLE_DAILY_NOTE_ANSWERS + " WHERE "
                + COL_ID + " = " + qId + " AND " + COL_DNA_VISIT_ID + " = " + visitID;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                // prepare DNA object
                dna = fillDNAInfo(c);
            }
            c.close();
        }
        db.close();

        return dna;
    }

    /**
     * The statement targets every answer of this caregiver's visits with this patient whose visit
     * id is outside the pop-up set from whereClauseForDN. That set is the unconfirmed visits of
     * this caregiver and patient whose scheduled end lies between midnight DaysOfVisitHistory days
     * ago and now, so answers tied to their confirmed or older visits are removed. Answers of any
     * other caregiver's or patient's visits are left alone.
     */
    public void deleteInactiveAnswers(long cgID, long patID) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The ids to keep come from the pop-up clause, built with the caregiver and patient
        // numbers inlined.
        String subQuery = "SELECT " + COL_ID + " FROM " + TABLE_VISIT +
                whereClauseForDN(cgID, patID, true);

        String deleteQuery = "DELETE FROM " + TABLE_DAILY_NOTE_ANSWERS +
                " WHERE " +
                COL_DNA_VISIT_ID + " IN (SELECT " + COL_ID + " FROM " + TABLE_VISIT +
                " WHERE " + COL_VISIT_PATIENT_FK + "=? AND " + COL_VISIT_CAREGIVER_FK + "=?)" +
                " AND " + COL_DNA_VISIT_ID + " NOT IN (" + subQuery + ")";
        // The binding order must follow the placeholders: patient first, then caregiver.
        db.execSQL(deleteQuery, new Object[]{patID, cgID});

        db.close();
    }

    /**
     * Answers for one visit ordered by question id. Returns an empty list when there are none.
     */
    public List<DailyNoteAnswer> getDNAForVisit(long visitId) {
        List<DailyNoteAnswer> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_DAILY_NOTE_ANSWERS +
                " WHERE " + COL_DNA_VISIT_ID + "=" + visitId +
                " ORDER BY " + COL_ID;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // prepare DNA object
                    result.add(fillDNAInfo(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return result;
    }

    /**
     * Removes one answer by its composite key and returns 1 or 0.
     */
    public int deleteDNAWithIDs(long qID, long visitID) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted  = db.delete(TABLE_DAILY_NOTE_ANSWERS, COL_ID + "=? AND " + COL_DNA_VISIT_ID + "=?",
                new String[]{Long.toString(qID), Long.toString(visitID)});
        db.close();

        return deleted;
    }

    /**
     * Removes all answers of one visit, which deleteVisit does not do on its own.
     */
    public int deleteDNAForVisitID(long visitID) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted  = db.delete(TABLE_DAILY_NOTE_ANSWERS, COL_DNA_VISIT_ID + "=?",
                new String[]{Long.toString(visitID)});
        db.close();

        return deleted;
    }

    public int deleteAllDNA() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted  = db.delete(TABLE_DAILY_NOTE_ANSWERS, null, null);
        db.close();

        return deleted;
    }
    //////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////
    //
    //  Comparator class to sort lists
    //
    //////////////////////////////////////////////////////////////////////////
    private class WorkWeekComparator implements Comparator<WorkWeekRecord> {

        /**
         * Weeks with unconfirmed visits sort before fully confirmed weeks. Within each group,
         * weeks run in ascending order of start, so two weeks with 2 and 5 unconfirmed visits are
         * ordered only by date.
         */
        @Override
        public int compare(WorkWeekRecord w1, WorkWeekRecord w2) {
            if(w1.getNumUnconfirmedVisits() > 0 && w2.getNumUnconfirmedVisits() == 0)
                return -1;

            if(w1.getNumUnconfirmedVisits() == 0 && w2.getNumUnconfirmedVisits() > 0)
                return 1;

            // else check for date
            if(w1.getStartWorkWeek() < w2.getStartWorkWeek())
                return -1;
            else if(w1.getStartWorkWeek() > w2.getStartWorkWeek())
                return 1;
            else
                return 0;
        }
    }
}
