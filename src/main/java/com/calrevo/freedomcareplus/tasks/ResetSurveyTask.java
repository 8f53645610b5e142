/*
 * Asks the server to reset the survey for one caregiver id in the background. It reports null on
 * success or a formatted error message to the registered listener on the UI thread. Only the first
 * id passed to execute is used.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.ResetSurveyRequest;
import com.calrevo.freedomcareplus.server.SQLServer;

public class ResetSurveyTask extends AsyncTask <Long, Void, String> {
    private static final String TAG = "ResetSurveyTask";

    private ResetCompleteInterface mResetCompleteInterface = null;
    private SQLServer server;

    public void setResetCompleteInterface(ResetCompleteInterface resetCompleteInterface) {
        mResetCompleteInterface = resetCompleteInterface;
    }

    @Override
    protected String doInBackground (Long... Ids) {
        server = SQLServer.getInstance();

        // Only Ids[0] is used; any further ids are ignored.
        return resetOnePatient(Ids[0]);
    }

    /**
     * Builds a reset request with the id as a decimal string and returns null when the post
     * succeeds. A null result takes its message from the server's last ANError, for example "Reset
     * Error 500: m". A rejected post gives "Reset Error : R: D" from the response code and first
     * error description.
     */
    private String resetOnePatient (Long id) {
        String errorString = null;

        ResetSurveyRequest req = new ResetSurveyRequest();
        req.CaregiverId = Long.toString(id);
        PostResponseData result = server.resetSurvey(req);

        if (result == null) {
            ANError error = server.getLastError();
            errorString = "Reset Error ";
            if (error != null) {
                errorString += error.getErrorCode() + ": ";
                if (error.getMessage() != null)
                    errorString += error.getMessage();
                else if (error.getErrorDetail() != null)
                    errorString += error.getErrorDetail();
                else
                    errorString += "unknown error";
            }
            else
                Log.e(TAG, "reset survey call failed with no error object");
        }
        else if (!result.postSuccess){
            errorString = "Reset Error : ";
            if (result.responseCode != null)
                errorString += result.responseCode + ": ";
            if (result.errorData != null && result.errorData.size() > 0)
                errorString += result.errorData.get(0).errorDescription;
        }

        return errorString;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mResetCompleteInterface != null) {
            // The message is null when the reset succeeded.
            mResetCompleteInterface.onResetComplete(result);
        }
    }


    public interface ResetCompleteInterface {
        void onResetComplete(String errorMsg);
    }

}
