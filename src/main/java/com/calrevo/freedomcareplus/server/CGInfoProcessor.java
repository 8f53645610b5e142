/*
 * Turns server-supplied patient and visit details into local database records through a
 * DatabaseHelper. processPatientInfo checks each patient's fields, decrypts the hex-encoded ones
 * with the key from MyApplication.getSK(), stores the patient with createPatient and then stores
 * its plan-of-care duty codes. It returns LOGIN_FAILED or LOGIN_SUCCESS. processVisitsFromFC
 * builds one VisitRecord per visit and hands each performed duty code to createDutyCode, which
 * links it to the visit only when the database finds that code for the patient. Errors on single
 * visits or duty codes are logged and skipped rather than ending the run.
 */
package com.calrevo.freedomcareplus.server;

import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.database.DCVisitInfo;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.utils.CryptoUtils;

import java.util.List;

import org.json.JSONArray;

public class CGInfoProcessor {

    private static final String TAG ="CGInfoProcessor";
    /**
     * Result codes of processPatientInfo; a missing required field or an unreadable coordinate
     * gives LOGIN_FAILED.
     */
    public static final int LOGIN_FAILED = -1, LOGIN_SUCCESS = 1;

    /**
     * True only for a non-null, non-empty string; a string of spaces still counts as present.
     */
    private static boolean notNull (String value) {
        return (value != null && value.length() > 0);
    }

    /**
     * Handles patients in list order and returns at the first one that fails, so earlier patients
     * are already written when LOGIN_FAILED comes back. An empty list returns LOGIN_SUCCESS with
     * nothing stored. The required fields are patientid, admissionid, firstname, lastname, dob,
     * gender and address.
     */
    public static int processPatientInfo (List<FCPatientDetails> patientDetails, DatabaseHelper dh) {

        // Fetched once, this one key decrypts every hex-encoded field of every patient in the
        // list.
        byte[] sk = MyApplication.getSK();

        for (FCPatientDetails details : patientDetails) {

            PersonRecord newRecord = new PersonRecord();
            if (details.patientid != null)
                newRecord.setId(details.patientid);
            else return LOGIN_FAILED;

            if (details.admissionid != null)
                newRecord.setPatientAdmissionID(details.admissionid.toString());
            else return LOGIN_FAILED;

            if (notNull(details.sfid))
                newRecord.setSFID(details.sfid);

            // Name, birth date, email, phones, address, coordinates and LRIs are decrypted before
            // storing; gender, language, coordinator and insurance fields are stored as received.
            if (notNull(details.firstname))
                newRecord.setFirstName(CryptoUtils.decryptFromHexString (sk, details.firstname));
            else return LOGIN_FAILED;

            if (notNull(details.lastname))
                newRecord.setLastName(CryptoUtils.decryptFromHexString (sk, details.lastname));
            else return LOGIN_FAILED;

            if (notNull(details.dob))
                newRecord.setBirthDate(CryptoUtils.decryptFromHexString (sk, details.dob));
            else return LOGIN_FAILED;

            if (notNull(details.gender))
                newRecord.setGender(details.gender);
            else return LOGIN_FAILED;

            if (notNull(details.email))
                newRecord.setEmail(CryptoUtils.decryptFromHexString (sk, details.email));

            // Both phone fields come from whichever number exists. With mobile M and phone P,
            // mobile=M and phone=P; with only M, both become M; with only P, both become P; with
            // neither, both stay unset.
            if (notNull(details.mobilephone)) {
                newRecord.setMobilePhone(CryptoUtils.decryptFromHexString (sk, details.mobilephone));

                if (notNull(details.phone))
                    newRecord.setPhone(CryptoUtils.decryptFromHexString (sk, details.phone));
                else
                    newRecord.setPhone(CryptoUtils.decryptFromHexString (sk, details.mobilephone));
            }
            else if (notNull(details.phone)) {
                newRecord.setMobilePhone(CryptoUtils.decryptFromHexString (sk, details.phone));
                newRecord.setPhone(CryptoUtils.decryptFromHexString (sk, details.phone));
            }

            if (notNull(details.address))
                newRecord.setAddress(CryptoUtils.decryptFromHexString (sk, details.address));
            else return LOGIN_FAILED;

            // Coordinates are optional, but once present they must decrypt to text that
            // Double.parseDouble accepts. A failure in either step ends the whole run with
            // LOGIN_FAILED.
            if (notNull(details.lat)) {

                try
                {
                    Double temp = Double.parseDouble(CryptoUtils.decryptFromHexString(sk, details.lat));
                    newRecord.setLatitude(temp);
                }
                catch (Exception e) {
                    Log.e(TAG, "exception converting patient lat");
                    return LOGIN_FAILED;
                }
            }

            if (notNull(details.lon)) {
                try
                {
                    Double temp = Double.parseDouble(CryptoUtils.decryptFromHexString(sk, details.lon));
                    newRecord.setLongitude(temp);
                }
                catch (Exception e) {
                    Log.e(TAG, "exception converting patient lon");
                    return LOGIN_FAILED;
                }
            }

            if (notNull(details.language))
                newRecord.setLanguage(details.language);
            else
                newRecord.setLanguage("EN");

            if (notNull(details.coordinatorname))
                newRecord.setCoordinatorName(details.coordinatorname);

            if (notNull(details.coordinatoremail))
                newRecord.setCoordinatorEmail(details.coordinatoremail);

            if (notNull(details.coordinatorphone))
                newRecord.setCoordinatorPhone(details.coordinatorphone);

            if (notNull(details.insurancename))
                newRecord.setInsuranceName(details.insurancename);

            if (notNull(details.insurancephone))
                newRecord.setInsurancePhone(details.insurancephone);

            if (notNull(details.lris))
                newRecord.setLRIs(CryptoUtils.decryptFromHexString(sk, details.lris));

            if (details.needlri != null)
                newRecord.setLRINeeded(details.needlri);
            else
                newRecord.setLRINeeded(0);

            // Any positive value turns RPM on: 2 gives true, while 0, a negative value or null
            // give false.
            if (details.rpmshowbinah != null) {

                boolean temp = details.rpmshowbinah > 0;
                newRecord.setRPMNeeded(temp);
            }
            else
                newRecord.setRPMNeeded(false);

            // The patient is stored before its duty codes, and a failing duty code does not undo
            // this insert.
            dh.createPatient(newRecord);

            // Each POC entry is stored on its own. An entry that throws, for example a null
            // description or a null required or dutycode failing to unbox, is logged and skipped,
            // and the rest continue.
            if (details.poc != null && details.poc.size() > 0) {
                for (DutyCodePOC poc : details.poc) {
                    try {
                        DutyCodeData dc = new DutyCodeData();
                        dc.patientID = details.patientid;
                        dc.duty_code = poc.dutycode;
                        // Removes literal backslash escapes: one or more backslashes followed by r
                        // or n, or backslashes at the very end. For example Bathe\nDress becomes
                        // BatheDress and Walk\ becomes Walk; nothing replaces them, so words can
                        // run together.
                        String stripedDescription = poc.description.replaceAll("\\\\+[rn]|\\\\+$", "");
                        dc.duty_name = stripedDescription.trim();
                        dc.duty_required = poc.required;
                        dc.Duration = poc.duration;
                        dc.Frequency = poc.frequency;
                        dh.insertOrUpdateDC(dc);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Exception reading POC object, ignoring this duty code...");
                    }
                }
            }
        }

        return LOGIN_SUCCESS;

    }

    /**
     * Each visit gets its own try, so a visit that throws is logged by id and left out while the
     * others are still stored. Patients with a null or empty visits list are skipped, and nothing
     * is returned.
     */
    public static void processVisitsFromFC(List<FCPatientDetails> patientDetails, DatabaseHelper dh) {

        for (FCPatientDetails details : patientDetails) {

            if (details.visits != null && details.visits.size() > 0) {
                for (FCVisitDetails visitDetail : details.visits) {
                    try {
                        VisitRecord visit = new VisitRecord();
                        visit.setId(visitDetail.visitid);
                        visit.setCaregiverId(visitDetail.caregiverid);
                        visit.setPatientId(visitDetail.patientid);
                        visit.setFCScheduleStartTime(visitDetail.scheduledstarttime);
                        visit.setFCScheduleEndTime(visitDetail.scheduledendtime);
                        visit.setFCVisitStartTime(visitDetail.visitstarttime);
                        // If the record has a start time but no clock-in confirmation type was
                        // sent, Punch is assumed. This writes back into the incoming visitDetail,
                        // and setConfirmationTypeIn passes the value on to the record below.
                        if (visit.getVisitStartTime() > 0 && (visitDetail.confirmationintype == null || visitDetail.confirmationintype.length() == 0))
                            visitDetail.confirmationintype = "Punch";
                        visit.setFCVisitEndTime(visitDetail.visitendtime);
                        if (visitDetail.gpsdistanceinfeet_clockin != null)
                            visit.setClockInAdditionalData(visitDetail.gpsdistanceinfeet_clockin);
                        if (visitDetail.gpsdistanceinfeet_clockout != null)
                            visit.setClockOutAdditionalData(visitDetail.gpsdistanceinfeet_clockout);
                        visit.setClockInGPS(visitDetail.gpsaccuracy_in);
                        visit.setClockOutGPS(visitDetail.gpsaccuracy_out);
                        if (visitDetail.dutiesperformed != null && visitDetail.dutiesperformed.length() > 0) {
                            // Normalise the duty code array: strip spaces around a single code and
                            // stray leading or trailing commas before parsing it as JSON
                            String strippedDuties = visitDetail.dutiesperformed.replaceAll("\\[\\s*(\\d+)\\s*,?\\s*\\]", "[$1]");
                            // Worked through: [ 12 , ] becomes [12] at the first step. [,3,4,] is
                            // untouched by the first step, becomes [3,4,] here and [3,4] at the
                            // next.
                            strippedDuties = strippedDuties.replaceAll("\\[\\s*,", "[");
                            strippedDuties = strippedDuties.replaceAll(",\\s*\\]", "]");
                            // A parse failure or a non-integer entry stops linking the remaining
                            // codes. Codes linked before it stay linked, and the visit is still
                            // stored below.
                            try {
                                JSONArray da = new JSONArray(strippedDuties);
                                for (int i = 0; i < da.length(); i++) {
                                    createDutyCode(da.getInt(i), visitDetail, visit, dh);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Exception " + e.getMessage() + " while parsing duty codes");
                            }
                        }
                        // Compared without regard to case, so Y or y marks a missed visit; null or
                        // any other value clears the flag.
                        if (visitDetail.ismissedvisit != null && visitDetail.ismissedvisit.equalsIgnoreCase("Y"))
                            visit.setMissedVisitFlag(true);
                        else
                            visit.setMissedVisitFlag(false);
                        if (visitDetail.payrateid != null)
                            visit.setPayCodeID(visitDetail.payrateid);
                        if (visitDetail.contractid != null)
                            visit.setContractID(visitDetail.contractid);
                        if (visitDetail.servicecodeid != null)
                            visit.setServiceCodeID(visitDetail.servicecodeid);
                        visit.setConfirmationTypeIn(visitDetail.confirmationintype);
                        visit.setConfirmationTypeOut(visitDetail.confirmationouttype);
                        // Worked out only after every time and confirmation type is set on the
                        // record, so it sees their final values.
                        boolean confirmed = visit.hasConfirmedVisitTimes();
                        visit.setConfirmed(confirmed);
                        dh.createVisit(visit);
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing visit, visit id : " + visitDetail.visitid);
                    }
                }
            }
        }
    }

    /**
     * Looks up the duty code for the visit's patient and writes nothing when the lookup returns a
     * negative id. A match is saved as selection 1, with the clock-out GPS distance as its
     * additional data. In this file, patient duty codes are stored by processPatientInfo.
     */
    public static void createDutyCode (int dutyID, FCVisitDetails loggedInVisitDetails, VisitRecord visit, DatabaseHelper dh)
    {
        int dbid = dh.getDutyCodeForIDAndPatient(dutyID, loggedInVisitDetails.patientid);
        if (dbid >= 0) {
            DCVisitInfo dci = new DCVisitInfo();
            dci.visitID = loggedInVisitDetails.visitid;
            dci.dcID = dbid;
            dci.selection = 1;
            dci.additionalData = loggedInVisitDetails.gpsdistanceinfeet_clockout;
            dh.createOrUpdateDCVisit (dci);
        }
    }

 
}
