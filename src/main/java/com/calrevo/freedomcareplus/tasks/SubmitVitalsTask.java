package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.SurveyAnswer;

/**
 * Posts each vital as a separate survey answer, one request per value, and stops at the first
 * failure.
 */
public class SubmitVitalsTask extends AsyncTask<Double, Void, String> {

    private static final String TAG = "SubmitVitalsTask";

    // each question is a different health metric
    private static final int HEART_RATE_ID = 1000;
    private static final int OXYGEN_ID = 1001;
    private static final int RESPIRATORY_ID = 1002;
    /**
     * The order here must match the order of the values passed to execute(): heart rate, then
     * oxygen, then respiratory.
     */
    private static final int QUESTION_IDS[] = {HEART_RATE_ID, OXYGEN_ID, RESPIRATORY_ID};

    // processing answers on the server is just like processing survey answers
    private SurveyAnswer mSurveyAnswer;

    // result string returned when the task is finished; null on success
    private String errorString;

    // this server submits all other data, so we just use the same server
    private SQLServer server;

    // interface is called when server responds
    public interface SubmitVitalsCompleteInterface {
        void onSubmitComplete(String reason);
    }

    private SubmitVitalsCompleteInterface submitVitalsCompleteInterface = null;

    // constructor expects caregiver and patient IDs to be able to uniquely identify.
    // Double... answers is our list of answers corresponding to the above questions.
    public SubmitVitalsTask(long caregiver, long patient) {
        mSurveyAnswer = new SurveyAnswer();
        mSurveyAnswer.CaregiverId = Long.toString(caregiver);
        mSurveyAnswer.PatientId = Long.toString(patient);
    }

    // instantiator can call this to set the listener
    public void setOnCompleteListener(SubmitVitalsCompleteInterface listener) {
        submitVitalsCompleteInterface = listener;
    }

    // doInBackground() gets called when called execute()
    @Override
    protected String doInBackground(Double... answers) {

        server = SQLServer.getInstance();
        PostResponseData postResponse;
        ANError postError;

        // Values past the third are ignored. With no values, nothing is posted and null (success)
        // is returned.
        for (int i = 0; i < Math.min(answers.length, QUESTION_IDS.length); i++) {
            mSurveyAnswer.QuestionId = Integer.toString(QUESTION_IDS[i]);
            // Rounds to one decimal, so 97.46 becomes "97.5". The default locale applies, so some
            // locales produce a comma as the decimal separator.
            mSurveyAnswer.Answer = String.format("%.1f", answers[i]);
            mSurveyAnswer.OKtocontact = "true";

            // Preset for every value so that any failure path leaves it non-null. Only a
            // successful post clears it.
            errorString = "Submit Vitals Error ";

            postResponse = server.postSurveyAnswer(mSurveyAnswer);
            if (postResponse == null) { //server call failed
                postError = server.getLastError();
                if (postError != null) {
                    errorString += postError.getErrorCode() + ": ";
                    if (postError.getMessage() != null)
                        errorString += postError.getMessage();
                    else if (postError.getErrorDetail() != null)
                        errorString += postError.getErrorDetail();
                    else
                        errorString += "unknown error";
                } else
                    Log.e(TAG, "submit vitals failed with no error object");
            } else if (!postResponse.postSuccess) {
                errorString += ": ";
                if (postResponse.responseCode != null)
                    errorString += postResponse.responseCode + ": ";
                if ((postResponse.errorData != null) && (postResponse.errorData.size() > 0))
                    errorString += postResponse.errorData.get(0).errorDescription;
            } else { //submit was successful
                Log.e(TAG, "Submit of index " + i + " was successful");
                errorString = null;
            }

            // break out of loop if any error encountered
            if (errorString != null) {
                break;
            }
        }

        return errorString;
    }

    // gets called after doInBackground()
    @Override
    protected void onPostExecute(String errorString) {
        // Call listener here and pass error string, which is null on success
        if (submitVitalsCompleteInterface != null)
            submitVitalsCompleteInterface.onSubmitComplete(errorString);
    }
}
