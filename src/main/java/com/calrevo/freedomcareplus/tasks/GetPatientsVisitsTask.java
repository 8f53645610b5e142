package com.calrevo.freedomcareplus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calrevo.freedomcareplus.database.DCServiceInfo;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PatientServiceCode;
import com.calrevo.freedomcareplus.server.CGInfoProcessor;
import com.calrevo.freedomcareplus.server.DutyCodeData;
import com.calrevo.freedomcareplus.server.DutyCodePOC;
import com.calrevo.freedomcareplus.server.FCCaregiverDetails;
import com.calrevo.freedomcareplus.server.GetAZDutyCodeData;
import com.calrevo.freedomcareplus.server.GetCaregiversData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;

import java.util.List;

/**
 * AsyncTask for getting the list of patients and visits
 */

public class GetPatientsVisitsTask extends AsyncTask<Long, Void, String>  {

    private static final String TAG = "getPatientsVisitsTask";

    // the application context for opening the database
    private DatabaseHelper db;

    private GetCompleteInterface mGetCompleteInterface = null;

    /**
     * The context is used only to open the database.
     */
    public GetPatientsVisitsTask(Context context){
        db = new DatabaseHelper(context);
    }

    public interface GetCompleteInterface{
        void onGetComplete(String errorMsg);
    }

    public void setCompleteInterface(GetCompleteInterface listen){
        mGetCompleteInterface = listen;
    }

    /**
     * Replaces the local patient, duty code and visit data for the caregiver with the server's
     * copy. Returns null on success and an error text otherwise.
     */
    protected String doInBackground(Long ... params) {

        String errorMsg = null;

        SQLServer sqlServer = SQLServer.getInstance();
        GetCaregiversData serverData = new GetCaregiversData();
        // params[0] is the caregiver code, sent as its decimal string.
        serverData.CaregiverCode = Long.toString(params[0]);

        PostResponseData responseData = sqlServer.postGetCaregiverInfo(serverData);

        // With no response or no payload, local data is left as it was.
        if ((responseData == null) || (responseData.responseData == null)) {
            if (sqlServer.getLastError() != null) {
                errorMsg = sqlServer.getLastError().getMessage();
            } else {
                errorMsg = "Unknown server error obtaining visit information";
            }
            return errorMsg;
        }
        else if (responseData.responseData.cginfo != null) {
            // A payload without cginfo skips all local changes and still returns null.
            FCCaregiverDetails cgInfo = responseData.responseData.cginfo;
            Integer caregiverId = cgInfo.caregiverid;
            // Checked before any deletion, so a missing ID leaves local data intact.
            if (caregiverId == null) {
                errorMsg = "Missing caregiver ID in data received from server";
                return errorMsg;
            }

            // delete all existing patient, duty code and visit data
            db.deleteAllPatients();
            db.deleteAllDutyCodes();
            db.deleteAllDCVisits();
            db.deleteAllVisitsForCaregiver(caregiverId);

            // Visits are processed only when patient processing returns exactly 1.
            if (CGInfoProcessor.processPatientInfo(responseData.responseData.cginfo.patients, db) == 1) {
                CGInfoProcessor.processVisitsFromFC(responseData.responseData.cginfo.patients, db);
            } else {
                errorMsg = "Error processing patient info";
                return errorMsg;
            }

            // only do this for these offices
            if ((responseData.responseData.cginfo.officeid == 10465) ||
                    (responseData.responseData.cginfo.officeid == 12970) ||
                    (responseData.responseData.cginfo.officeid == 13366)) {
                // now that we have the pertinent info in the local db, we need to
                // retrieve the duty/service code descriptions for display in the
                // admin mode

                // first build a set of unique service codes
                List<PatientServiceCode> psList = db.getUniquePatientServiceCodeList();

                // OK so mow we have the unique list of patient service codes
                // but we need to retrieve / unpack / and store the descriptions
                // as they might be different for each patient / service code
                // delete existing service code data
                db.deleteAllDCServiceCodes();

                // One server request is made per unique patient and service code pair, one after
                // another. A null response, payload or poc list skips that pair without an error.
                for (PatientServiceCode ps : psList) {
                    GetAZDutyCodeData azPostData = new GetAZDutyCodeData(ps);
                    PostResponseData commsResponseData = sqlServer.getAZDutyCodes(azPostData);

                    if (commsResponseData != null) {
                        if (commsResponseData.responseData != null) {
                            if (commsResponseData.responseData.poc != null) {
                                // this is an array of data with response attached
                                for (DutyCodePOC dcPoc : commsResponseData.responseData.poc) {
                                    DutyCodeData dcData = new DutyCodeData();
                                    dcData.duty_code = dcPoc.dutycode;
                                    dcData.patientID = ps.patientid;
                                    dcData.duty_name = dcPoc.description;
                                    // now sanitize the duty name
                                    dcData.duty_name = dcData.duty_name.replaceAll("\\\\+[rn]|\\\\+$", "").trim();
                                    dcData.duty_required = dcPoc.required;
                                    dcData.Duration = dcPoc.duration;
                                    dcData.Frequency = dcPoc.frequency;
                                    // The returned duty code row id links the service code record
                                    // below to it.
                                    long dc_id = db.insertOrUpdateDC(dcData);
                                    DCServiceInfo scData = new DCServiceInfo();
                                    scData.dcID = dc_id;
                                    scData.patientID = ps.patientid;
                                    scData.serviceCode = ps.servicecode;
                                    db.createOrUpdateDCService(scData);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Still null here when every step succeeded.
        return errorMsg;
    }

    protected void onPostExecute(String errorMsg) {
        if (mGetCompleteInterface != null) {
            mGetCompleteInterface.onGetComplete(errorMsg);
        }

    }
}
