/*
 * Downloads a chain of survey questions for a caregiver and patient, one server call per question,
 * and reports them with an error string to a listener. doInBackground reads the caller's ids, an
 * optional starting question id and an optional event code. It then calls getNextQuestion
 * repeatedly, following each question's nextquestionid until it reaches a question flagged
 * endofsurvey "1", a null result or an error. getNextQuestion writes the shared errorString field,
 * which the loop checks after each call and which becomes the task result. onPostExecute delivers
 * that string together with the collected surveyQuestions list.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;

import java.util.ArrayList;

public class GetSurveyQuestionTask extends AsyncTask<Long, Void, String>
{
    private static final String TAG = "GetSurveyQuestionTask";

    private GetQuestionCompleteInterface mGetQuestionCompleteInterface = null;

    private String errorString;
    private SQLServer server;

    private ArrayList<SurveyQuestion> surveyQuestions;

    public GetSurveyQuestionTask()
    {

    }

    public void setGetQuestionCompleteInterface(GetQuestionCompleteInterface target)
    {
        mGetQuestionCompleteInterface = target;
    }

    @Override
    protected String doInBackground(Long... params) {
        // Parameters are [0] caregiver id, [1] patient id, [2] optional start question id and [3]
        // optional event code. A negative start id asks for question 0 and keeps only that one, so
        // {12, 34, -1} makes one request and stops.
        long nextQuestionId = 0;
        boolean fetchedSingleQuestion = false;
        // Without a fourth parameter, or when its code matches neither CLOCKIN_LONG nor RPM_LONG,
        // the event label stays "clockout".
        String eventString = "clockout";
        if (params.length >= 3) {
            nextQuestionId = params[2];
            if (params[2] < 0) {
                nextQuestionId = 0;
                fetchedSingleQuestion = true;
            }
        }
        if (params.length >= 4) {
            if (params[3] == SurveyQuestionRequest.CLOCKIN_LONG) {
                eventString = "clockin";
            }
            else if (params[3] == SurveyQuestionRequest.RPM_LONG) {
                eventString = "RPM";
            }
        }

        server = SQLServer.getInstance();
        surveyQuestions = new ArrayList<SurveyQuestion>();

        // get question and iterate until we reach the last question ( endofsurvey==1 )
        SurveyQuestion question = getNextQuestion(params[0], params[1], nextQuestionId, eventString);
        // The question flagged as end of survey stops the loop and is not added to the list. If
        // the first fetch fails, the list stays empty and errorString is non-null.
        while(question != null && errorString == null && !(question.endofsurvey.equals("1"))) {
            // save the question for return to caller after we have them all
            surveyQuestions.add(question);
            if (fetchedSingleQuestion) {
                break;
            }
            // get the next by using the nextquestionid
            question = getNextQuestion(params[0], params[1], question.nextquestionid.intValue(), eventString);
        }

        // A null result means every server call succeeded.
        return errorString;
    }

    private SurveyQuestion getNextQuestion(long caregiverId, long patientId, long questionId, String eventLabel)
    {
        SurveyQuestion toReturn = null;
        SurveyQuestionRequest serverData = new SurveyQuestionRequest();
        serverData.CaregiverId = Long.toString(caregiverId);
        serverData.PatientId = Long.toString(patientId);
        serverData.QuestionId = Long.toString(questionId);
        serverData.DisplayOnEvent = eventLabel;

        // Send to server
        PostResponseData response = server.getSurveyQuestion(serverData);

        // The field is preset to the prefix and cleared only when the server reports success, so
        // every other path leaves a non-null message that ends the caller's loop.
        errorString = "Survey Question Error ";
        if(response == null) {
            Log.e(TAG, "result was NULL!!");
            ANError server_error = server.getLastError();
            if (server_error != null) {
                // The message is the ANError code followed by the first available of message,
                // detail or fallback text, for example "Survey Question Error 500: " plus the
                // message.
                errorString = errorString + server_error.getErrorCode() + ": ";
                if (server_error.getMessage() != null)
                    errorString = errorString + server_error.getMessage();
                else if (server_error.getErrorDetail() != null)
                    errorString = errorString + server_error.getErrorDetail();
                else
                    errorString = errorString + "unknown error";
            }
            else {

                Log.e(TAG, "Survey question return is null but no last error was found");

            }
        }
        else {
            if (response.postSuccess == false) {
                errorString = errorString + ": ";
                if(response.responseCode != null)
                    errorString = errorString + response.responseCode + ": ";
                if (response.errorData != null && response.errorData.size() > 0)
                    errorString = errorString + response.errorData.get(0).errorDescription;
            } else {
                errorString = null;
                // A successful reply with an empty question list returns null with no error, and
                // the loop treats that as the end of the chain.
                if(response.responseData.getsurveyquestion != null && response.responseData.getsurveyquestion.size() > 0) {
                    toReturn = response.responseData.getsurveyquestion.get(0);
                }
            }
        }

        return toReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        //
        // Send the results back to the caller
        //
        if (mGetQuestionCompleteInterface != null) {
            // The list is passed even on error and then holds whatever questions were collected
            // before the failure.
            mGetQuestionCompleteInterface.onGetQuestionComplete(result, surveyQuestions);
        }
    }

    public interface GetQuestionCompleteInterface
    {
        void onGetQuestionComplete(String result, ArrayList<SurveyQuestion> questions);
    }

}
