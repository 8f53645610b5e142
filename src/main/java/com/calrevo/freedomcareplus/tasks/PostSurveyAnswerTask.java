/*
 * Posts one survey answer in the background and, if it is accepted and a second parameter is
 * given, also fetches the next survey question. doInBackground and getNextQuestion share the
 * server, errorString and question fields. The server field is set before getNextQuestion runs.
 * getNextQuestion overwrites errorString, so the string returned is the result of whichever call
 * ran last. onPostExecute hands that string, which is null on full success, and the fetched
 * question to the registered listener on the UI thread.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.SurveyAnswer;
import com.calrevo.freedomcareplus.server.SurveyQuestion;
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest;

/**
 * PostSurveyAnswerTask
 *
 * Posts a SurveyAnswer to the server and, if that succeeds and a SurveyQuestionRequest
 * is passed as the second parameter, fetches the next question (if available).
 */
public class PostSurveyAnswerTask extends AsyncTask<Object, Void, String> {
    private static final String TAG = "PostSurveyAnswerTask";
    /**
     * Optional listener; if none is set, the result is computed and then dropped.
     */
    private PostAnswerCompleteInterface mPostAnswerCompleteInterface = null;

    private SQLServer server;
    private String errorString;
    private SurveyQuestion question;


    public void setPostAnswerCompleteInterface(PostAnswerCompleteInterface postAnswerCompleteInterface) {
        mPostAnswerCompleteInterface = postAnswerCompleteInterface;
    }


    @Override
    protected String doInBackground(Object... params) {

        // Cleared at the start of each run so the callback gets a question only if this run
        // fetched one.
        question = null;

        // Kept in a field because getNextQuestion reuses it and also reads its last error.
        server = SQLServer.getInstance();
        PostResponseData result = server.postSurveyAnswer((SurveyAnswer) params[0]);

        errorString = "Survey Answer Error ";
        // A null result means the request itself failed, so the message comes from the server's
        // last ANError. For example, code 500 with message m gives "Survey Answer Error 500: m".
        if (result == null) {
            ANError error = server.getLastError();
            if (error != null) {
                errorString += error.getErrorCode() + ": ";
                if (error.getMessage() != null) {
                    errorString += error.getMessage();
                }
                else if (error.getErrorDetail() != null) {
                    errorString += error.getErrorDetail();
                }
                else {
                    errorString += "unknown error";
                }
            }
            else
                Log.e(TAG, "survey answer post call failed with no error object");
        }
        else if (!result.postSuccess){
            errorString += ": ";
            if (result.responseCode != null)
                errorString += result.responseCode + ": ";
            if (result.errorData != null && result.errorData.size() > 0)
                errorString += result.errorData.get(0).errorDescription;
        }
        else
            errorString = null;

        // The next question is requested only after a successful post and only when a request
        // object was passed as params[1].
        if (errorString == null && params.length >= 2)
            question = getNextQuestion((SurveyQuestionRequest) params[1]);
        // This reads the field after getNextQuestion may have replaced it. A failed question fetch
        // therefore reports "Survey Question Error ..." even though the answer was saved.
        return errorString;
    }

    /**
     * Uses the same three-way error handling as the answer post and writes into the shared
     * errorString. It returns the first question in the response, or null on any error or when the
     * list is empty.
     */
    private SurveyQuestion getNextQuestion(SurveyQuestionRequest questionReq) {
        SurveyQuestion nextQuestion = null;

        PostResponseData result = server.getSurveyQuestion(questionReq);
        errorString = "Survey Question Error ";
        if (result == null) {

            Log.e(TAG, "result was NULL!!");

            ANError error = server.getLastError();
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
                Log.e(TAG, "Survey question return is null but no last error was found");
        }
        else if (!result.postSuccess){
            errorString += ": ";
            if (result.responseCode != null)
                errorString += result.responseCode + ": ";
            if (result.errorData != null && result.errorData.size() > 0)
                errorString += result.errorData.get(0).errorDescription;
        }
        else {
            // Success clears the error even if no question comes back, so the caller gets a null
            // error and a null question.
            errorString = null;
            if (result.responseData.getsurveyquestion != null &&
                    result.responseData.getsurveyquestion.size() > 0 )
                nextQuestion = result.responseData.getsurveyquestion.get(0);
        }
        return nextQuestion;
    }


    @Override
    protected void onPostExecute(String result) {
        if (mPostAnswerCompleteInterface != null) {
            // Runs on the UI thread. The error message is null on success, and question is null
            // unless the follow-up fetch succeeded.
            mPostAnswerCompleteInterface.onPostAnswerComplete(result, question);
        }
    }


    public interface PostAnswerCompleteInterface {
        void onPostAnswerComplete(String errorMsg, SurveyQuestion question);
    }

}
